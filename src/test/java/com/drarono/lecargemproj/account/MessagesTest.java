package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** Job 7: my messages, in pages of 20, the next page on a pull from the end. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		Backend.ready();
		String phone = Backend.freshPhone();
		Backend.register(phone, "m" + phone.substring(5), "secret1");
		Backend.logIn(phone, "secret1");
		for (int i = 0; i < 21; i++) {
			Backend.reply(UserStatus.USERID, "fan" + i, "reply " + i, "http://video.portal.example/v/" + i, 60 * i);
		}
		long[] ages = {60 * 3600, 30 * 3600, 90 * 60, 72}; // the newest shows first
		for (int i = 0; i < ages.length; i++) {
			Backend.reply(UserStatus.USERID, "aged" + i, "reply", "http://video.portal.example/v/a" + i, ages[i]);
		}
	}

	@Test
	public void pagesOfTwentyThenTheRestOnPull() throws Exception {
		MessageActivity a = Robolectric.setupActivity(MessageActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.message_list);
		final ListView list = pull.getRefreshableView();
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		StandInServers.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 20, 10000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.has_message).getVisibility());
		assertTrue(age(adapter, list, 0).matches("7[2-4]秒前评论"));
		assertEquals("90分钟前评论", age(adapter, list, 1));
		assertEquals("30小时前评论", age(adapter, list, 2));
		assertEquals("2天前评论", age(adapter, list, 3));

		adapter.getView(adapter.getCount() - 1, null, list).performClick(); // pull up from the end
		StandInServers.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 25, 10000);
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
		assertEquals(a.getString(R.string.data_full), ShadowToast.getTextOfLatestToast());
	}

	private static String age(HeaderViewListAdapter adapter, ListView list, int row) {
		View v = adapter.getWrappedAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.comment_time)).getText().toString();
	}
}
