/*
 * Exercises several small screens one by one: the feedback form's empty-input check and submit,
 * the static about, help and contact text, the flow page both with the recorder's Wi-Fi on and
 * off, and a single row of CommentMessageAdapter. The row tests build one MessageInfo from JSON
 * with a CreateTime set a chosen number of seconds in the past, then check the age text and the
 * intent the row starts.
 */
package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.AboutActivity;
import com.drarono.lecargemproj.AboutLecarActivity;
import com.drarono.lecargemproj.ContactActivity;
import com.drarono.lecargemproj.FeedbackActivity;
import com.drarono.lecargemproj.FlowActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.VideoDetailActivity;
import com.drarono.lecargemproj.adapter.CommentMessageAdapter;
import com.drarono.lecargemproj.result.MessageInfo;
import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A message row, feedback, and the help, about, contact and flow pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Before
	public void setUp() throws Exception {
		Backend.ready();
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		final FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		EditText text = (EditText) a.findViewById(R.id.editText);
		text.requestFocus();
		// Focus is set on the shadow as well, so the activity sees the field as the one currently
		// being typed in when commit is clicked.
		shadowOf(a).setCurrentFocus(text); // the user is typing in it
		a.findViewById(R.id.commit).performClick();
		assertEquals(a.getString(R.string.feedback_input), ShadowToast.getTextOfLatestToast());
		// An empty text is refused with a toast and the form stays open.
		assertFalse(a.isFinishing());

		text.setText("视频加载太慢");
		((EditText) a.findViewById(R.id.context_leave)).setText("13800000000");
		// The counter reads 194 after the six-character feedback text has been entered.
		assertEquals("194", ((TextView) a.findViewById(R.id.text_number)).getText().toString());
		a.findViewById(R.id.commit).performClick();
		// Sending is asynchronous, and the page finishes only after the server accepts it.
		StandInServers.waitUntil(a::isFinishing, 10000);
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpContactAndFlowShowTheirContent() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(about.getString(R.string.about_info), text(about.findViewById(R.id.content)));
		AboutLecarActivity lecar = Robolectric.setupActivity(AboutLecarActivity.class);
		lecar.findViewById(R.id.feedback_layout).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(lecar).getNextStartedActivity().getComponent().getClassName());
		ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
		assertEquals(contact.getString(R.string.service_mail_address), text(contact.findViewById(R.id.service_mail_address)));

		StandInServers.wifi(true);
		final FlowActivity flow = Robolectric.setupActivity(FlowActivity.class);
		// The used-traffic text ends in "MB" only once the recorder's answer has arrived, so this
		// is the signal that the page is loaded.
		StandInServers.waitUntil(() -> text(flow.findViewById(R.id.used_text)).endsWith("MB"), 10000);
		assertEquals("1024MB", text(flow.findViewById(R.id.total_text)));
		assertEquals("89860000000000000001", text(flow.findViewById(R.id.iccid_text)));
		// Away from the recorder the page shows what it last heard.
		StandInServers.wifi(false);
		FlowActivity cached = Robolectric.setupActivity(FlowActivity.class);
		// A second page opened with Wi-Fi off still shows the 1024MB total, so the value must have
		// been kept from the earlier answer.
		assertEquals("1024MB", text(cached.findViewById(R.id.total_text)));
	}

	/** A reply's age counts whole units (30 hours, 90 minutes, 72 seconds, 2 days), and its row opens the video page. */
	@Test
	public void messageRowShowsItsAgeAndOpensTheVideo() {
		Application app = RuntimeEnvironment.getApplication();
		// 5400 seconds is shown as 90 minutes rather than one hour, so minutes are not rolled up
		// into hours at this size.
		assertEquals("90分钟前评论", text(row(app, 90 * 60).findViewById(R.id.comment_time)));
		// The time is taken when the row is built and again when it is rendered, so a second may
		// pass between them and both 72 and 73 are accepted.
		assertTrue(text(row(app, 72).findViewById(R.id.comment_time)).matches("7[23]秒前评论"));
		// 216000 seconds is 2.5 days and is shown as 2, so partial days are dropped.
		assertEquals("2天前评论", text(row(app, 60 * 3600).findViewById(R.id.comment_time)));
		View row = row(app, 30 * 3600);
		// 108000 seconds is 30 hours and is still shown in hours, not as one day.
		assertEquals("30小时前评论", text(row.findViewById(R.id.comment_time)));
		assertEquals("nice", text(row.findViewById(R.id.comment_content)));

		row.findViewById(R.id.message_line_layout).performClick();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://video.portal.example/v/7", video.getStringExtra("url"));
		// The tag extra 1 goes with opening the video from a message row.
		assertEquals(1, video.getIntExtra("tag", 0));
		assertTrue(text(row.findViewById(R.id.nickname)).equals("amy"));
	}

	/** The messages list's row for a reply left ageSeconds ago. */
	private static View row(Application app, long ageSeconds) {
		// CreateTime is in whole seconds since the epoch, so the millisecond clock is divided by
		// 1000 before the age is subtracted.
		long created = System.currentTimeMillis() / 1000 - ageSeconds;
		MessageInfo info = new Gson().fromJson("{\"UserName\":\"amy\",\"Content\":\"nice\",\"PageUrl\":\"http://video.portal.example/v/7\","
				+ "\"CreateTime\":\"" + created + "\"}", MessageInfo.class);
		CommentMessageAdapter adapter = new CommentMessageAdapter(app);
		adapter.setList(Collections.singletonList(info));
		// Passing null as convertView makes the adapter inflate a new row, and the FrameLayout
		// serves only as the parent for layout parameters.
		return adapter.getView(0, null, new FrameLayout(app));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
