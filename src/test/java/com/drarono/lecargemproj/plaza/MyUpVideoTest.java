package com.drarono.lecargemproj.plaza;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.TodayVideoActivity;
import com.drarono.lecargemproj.VideoDetailActivity;
import com.drarono.lecargemproj.adapter.UpVideoAdapter;
import com.drarono.lecargemproj.datastructure.FoundUpVideoData;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My uploaded videos; play, like and comment; share. */
@RunWith(RobolectricTestRunner.class)
public class MyUpVideoTest {

	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	@Before
	public void online() {
		// The app's network flag is set before each test so screens take the online path.
		DraroNoApplication.setHasNetwork(true);
	}

	/** TodayVideoActivity, which opens on its upload tab. */
	private static TodayVideoActivity open() {
		TodayVideoActivity a = Robolectric.buildActivity(TodayVideoActivity.class).setup().get();
		// Runs pending main-thread work so the fragment transactions have finished before the
		// visibility check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("MyUpVideoFragment").isVisible());
		return a;
	}

	/** Opens the upload tab of a new user and waits for the user's videos. */
	private static UpVideoAdapter openAs(String name) throws Exception {
		Plaza.newUser(name);
		TodayVideoActivity a = open();
		final ListView list = a.findViewById(R.id.upvideo_listView);
		// The list fills only after the backend reply, and a user made by Plaza is expected to
		// have two videos.
		waitUntil(() -> list.getAdapter().getCount() == 2, 10000);
		assertEquals(View.VISIBLE, list.getVisibility());
		return (UpVideoAdapter) list.getAdapter();
	}

	private static View row(UpVideoAdapter adapter, int position) {
		// A null convertView makes the adapter build a new row from its current item.
		return adapter.getView(position, null, null);
	}

	private static int find(UpVideoAdapter adapter, int status) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only "status 10 or not" counts: find(adapter, 1) returns the first video whose
			// status is not 10, and find(adapter, 10) the first whose status is 10.
			if ((adapter.getItem(i).getStatus() == 10) == (status == 10)) {
				return i;
			}
		}
		throw new AssertionError("no video of status " + status);
	}

	@Test
	public void notLoggedInShowsTheLoginTipWhoseButtonOpensLoginAndALoginBringsTheList() throws Exception {
		// Logged out, the tab shows the login tip in place of the list.
		Plaza.logout();
		TodayVideoActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_tip).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.upvideo_listView).getVisibility());
		a.findViewById(R.id.login_button).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// LoginActivity's broadcast after a login brings the user's list
		Plaza.newUser("late");
		// The tab listens for this broadcast; after it the list loads for the user Plaza has just
		// set up.
		a.sendBroadcast(new Intent("bitauto.intent.action.LOGIN_SUCCESS").putExtra("LoginStatus", 0));
		final ListView list = a.findViewById(R.id.upvideo_listView);
		waitUntil(() -> list.getAdapter().getCount() == 2, 10000);
		assertEquals(View.GONE, a.findViewById(R.id.login_tip).getVisibility());
		// With videos present, neither the login tip nor the empty view is shown.
		assertEquals(View.GONE, a.findViewById(R.id.no_share_content).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void listsMyVideosAndAVideoStillUploadingRefusesEveryAction() throws Exception {
		UpVideoAdapter adapter = openAs("uploader");
		// Any status other than 10 counts as still uploading here.
		int uploading = find(adapter, 1);
		FoundUpVideoData up = adapter.getItem(uploading);
		assertEquals(up.getVideoTitle(), ((TextView) row(adapter, uploading).findViewById(R.id.upvideo_image_title)).getText().toString());
		String invisible = RuntimeEnvironment.getApplication().getString(R.string.alert_video_uploading_invisible);
		String yet = RuntimeEnvironment.getApplication().getString(R.string.alert_video_uploading_yet);
		// The four tap targets of a row: play shows its own refusal, and the other three share
		// one.
		int[] areas = {R.id.layout_playvideo, R.id.layout_dianzan, R.id.layout_comment, R.id.img_fenxiang_my_share};
		for (int area : areas) {
			// Resets the toast so each area is checked against its own message.
			ShadowToast.reset();
			row(adapter, uploading).findViewById(area).performClick();
			assertEquals(area == R.id.layout_playvideo ? invisible : yet, ShadowToast.getTextOfLatestToast());
		}
		// None of the refused taps started a screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Dialog latest = ShadowDialog.getLatestDialog(); // the activity's loading spinner, closed by the list's arrival
		assertTrue(latest instanceof ProgressDialog);
		assertFalse(latest.isShowing());
	}

	@Test
	public void playLikeAndCommentAPublishedVideoAndTheListShowsTheNewCounts() throws Exception {
		final UpVideoAdapter adapter = openAs("player");
		final int p = find(adapter, 10);
		FoundUpVideoData video = adapter.getItem(p);

		row(adapter, p).findViewById(R.id.layout_playvideo).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the video's page URL in its "url" extra.
		assertEquals(video.getPageUrl(), detail.getStringExtra("url"));

		row(adapter, p).findViewById(R.id.layout_dianzan).performClick();
		// The count changes only after the like reaches the backend and the adapter's data is
		// updated, so the row is rebuilt on each check.
		waitUntil(() -> "1".equals(((TextView) row(adapter, p).findViewById(R.id.count_zan)).getText().toString()), 10000);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		row(adapter, p).findViewById(R.id.layout_dianzan).performClick();
		// A second like from the same screen is refused right away with a toast.
		assertEquals("您已经赞过了~", ShadowToast.getTextOfLatestToast());

		row(adapter, p).findViewById(R.id.layout_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(video.getVideoTitle(), ((TextView) dialog.findViewById(R.id.text_video_title_comment)).getText().toString());
		dialog.findViewById(R.id.btn_comment_video).performClick();
		// An empty comment is refused with a toast.
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edit_video_comment_title)).setText("拍得真清楚");
		dialog.findViewById(R.id.btn_comment_video).performClick();
		waitUntil(() -> "1".equals(((TextView) row(adapter, p).findViewById(R.id.count_comment)).getText().toString()), 10000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The comment reaches the video's page on the backend.
		assertTrue(Plaza.http("GET", video.getPageUrl(), null).contains("拍得真清楚"));
	}

	@Test
	public void sharingAPublishedVideoPostsItsDescriptionAndPageThroughShareCenter() throws Exception {
		UpVideoAdapter adapter = openAs("sharer");
		int p = find(adapter, 10);
		FoundUpVideoData video = adapter.getItem(p);
		row(adapter, p).findViewById(R.id.img_fenxiang_my_share).performClick();
		Dialog targets = ShadowDialog.getLatestDialog();
		assertTrue(targets.isShowing());
		// The share dialog for this row hides the drarono_video target.
		assertEquals(View.GONE, targets.findViewById(R.id.drarono_video).getVisibility());
		UMSocialService social = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Counts the posts the share service already holds so the new post is found at this index.
		int before = social.getPosts().size();
		targets.findViewById(R.id.weixin_circle).performClick();
		assertEquals(before + 1, social.getPosts().size());
		UMSocialService.Post post = social.getPosts().get(before);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, post.media);
		// The shared text is the description, a space, then the page URL.
		assertEquals(video.getDescription() + " " + video.getPageUrl(), post.content);
	}

	@Test
	public void refusedAnswersShowNoVideosAndNoLike() throws Exception {
		// the backend knows no such user: the no-videos view
		Plaza.login(987654, "ghost");
		// The reply for an unknown user ends in the no-videos view, with the list hidden.
		TodayVideoActivity ghost = open();
		final View none = ghost.findViewById(R.id.no_share_content);
		waitUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, ghost.findViewById(R.id.upvideo_listView).getVisibility());

		// a second like of the same video, from another screen, is refused: no toast, the count stays
		final UpVideoAdapter first = openAs("liker");
		final int p = find(first, 10);
		row(first, p).findViewById(R.id.layout_dianzan).performClick();
		waitUntil(() -> "1".equals(((TextView) row(first, p).findViewById(R.id.count_zan)).getText().toString()), 10000);
		// A second screen for the same user loads its own adapter, which has no record of the like
		// made in the first screen.
		final UpVideoAdapter second = (UpVideoAdapter) ((ListView) open().findViewById(R.id.upvideo_listView)).getAdapter();
		waitUntil(() -> second.getCount() == 2, 10000);
		ShadowToast.reset();
		for (int i = 0; i < 2; i++) { // refused, so not taken as liked: the second tap asks again
			row(second, p).findViewById(R.id.layout_dianzan).performClick();
			Plaza.settle();
			assertEquals(null, ShadowToast.getTextOfLatestToast());
		}
		// The refused taps leave the count at the 1 that the first screen set.
		assertEquals(1, second.getItem(p).getSuportCount());
	}
}
