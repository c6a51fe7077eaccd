/*
 * Fills the backend with 25 replies addressed to a freshly registered, logged-in user, then checks
 * that MessageActivity loads them in two pages. The first load is expected to show 20 rows; a
 * click on the list's last row asks for more, which brings the remaining 5. The extra load then
 * disables pulling and shows the data_full toast.
 */
package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarono.lecargemproj.MessageActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.UserStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My messages, in pages of 20, the next page on a pull from the end. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		Backend.ready();
		String phone = Backend.freshPhone();
		// The nickname comes from the phone digits after the fifth, so repeated runs do not
		// collide.
		Backend.register(phone, "m" + phone.substring(5), "secret1");
		Backend.logIn(phone, "secret1");
		for (int i = 0; i < 25; i++) {
			// Each reply is 60 seconds older than the one before, which gives 25 distinct creation
			// times, 0 to 1440 seconds old.
			Backend.reply(UserStatus.USERID, "fan" + i, "reply " + i, "http://video.portal.example/v/" + i, 60 * i);
		}
	}

	@Test
	public void pagesOfTwentyThenTheRestOnPull() throws Exception {
		MessageActivity a = Robolectric.setupActivity(MessageActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.message_list);
		final ListView list = pull.getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header and footer views, so counts of
		// real messages come from the wrapped adapter.
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// 25 replies exist but only 20 arrive, which shows the first request is limited to a page
		// of 20.
		StandInServers.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 20, 10000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.has_message).getVisibility());

		adapter.getView(adapter.getCount() - 1, null, list).performClick(); // pull up from the end
		StandInServers.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 25, 10000);
		// Once a load returns fewer rows than a full page (5 here), pulling is turned off and the
		// data_full toast tells the user there is nothing more.
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
		assertEquals(a.getString(R.string.data_full), ShadowToast.getTextOfLatestToast());
	}
}
