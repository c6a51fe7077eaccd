package com.drarono.lecargemproj.plaza;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.ScrollVideoPlayActivity;
import com.drarono.lecargemproj.TodayVideoActivity;
import com.drarono.lecargemproj.VideoDetailActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Today's videos (banner, category pages, play links, no network). */
@RunWith(RobolectricTestRunner.class)
public class TodayVideoTest {

	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	/**
	 * Every test starts online, so the offline test's setting cannot leak into the next test.
	 */
	@Before
	public void online() {
		DraroNoApplication.setHasNetwork(true);
	}

	/** TodayVideoActivity on its today tab. */
	private static TodayVideoActivity open() {
		TodayVideoActivity a = Robolectric.buildActivity(TodayVideoActivity.class).setup().get();
		a.findViewById(R.id.today_new_video).performClick();
		// The tab click posts a fragment transaction, and idling the main looper commits it before
		// the visibility check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("TodayVideoFragment").isVisible());
		// The chosen tab's text uses the item_choose colour.
		assertEquals(a.getResources().getColor(R.color.item_choose),
				((TextView) a.findViewById(R.id.today_new_video)).getCurrentTextColor());
		return a;
	}

	/**
	 * Returns the resource id that dot i's drawable was created from, which tells the focused dot
	 * from a normal one.
	 */
	private static int dotRes(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bannerShowsPagesDotsAndTitlesSlidesAndOpensThePlayPage() throws Exception {
		TodayVideoActivity a = open();
		final LinearLayout dots = a.findViewById(R.id.dot_linearlayout);
		waitUntil(() -> dots.getChildCount() == 4, 10000);
		ViewPager pager = a.findViewById(R.id.viewpager_video_square);
		TextView title = a.findViewById(R.id.gallery_image_title);
		assertEquals(4, pager.getAdapter().getCount());
		String first = title.getText().toString();
		assertTrue(first.length() > 0);
		// Page 0 is current, so dot 0 is focused and the others are normal.
		assertEquals(R.drawable.todayvideo_pic_posterpoint_focused, dotRes(dots, 0));
		assertEquals(R.drawable.todayvideo_pic_posterpoint_normal, dotRes(dots, 1));

		// the banner slides by itself every five seconds
		waitUntil(() -> pager.getCurrentItem() == 1, 9000);
		// The title follows the current page, so it must differ from page 0's title.
		assertNotEquals(first, title.getText().toString());
		assertEquals(R.drawable.todayvideo_pic_posterpoint_normal, dotRes(dots, 0));
		assertEquals(R.drawable.todayvideo_pic_posterpoint_focused, dotRes(dots, 1));

		// a tap on the banner opens its play page in ScrollVideoPlayActivity through the action
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		page.performClick();
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity returns the started intent and removes it from the queue.
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("com.drarono.scrollplay", play.getAction());
		String pageUrl = play.getStringExtra("playpage");
		assertTrue(pageUrl, pageUrl.startsWith("http://video.portal.example/vplay/"));
		// Resolving through the package manager checks that the manifest maps the action to
		// ScrollVideoPlayActivity.
		assertEquals(ScrollVideoPlayActivity.class.getName(),
				app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
		// The play screen is built from the same intent, so it reads the same playpage extra.
		ScrollVideoPlayActivity s = Robolectric.buildActivity(ScrollVideoPlayActivity.class, play).setup().get();
		assertEquals(pageUrl, shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
		s.findViewById(R.id.scroll_back_icon).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void categoriesLoadTheirPagesAndPlayLinksOpenTheVideoDetail() throws Exception {
		TodayVideoActivity a = open();
		WebView web = a.findViewById(R.id.todayvideo_webview);
		ShadowWebView shadow = shadowOf(web);
		TextView hot = a.findViewById(R.id.car_hot);
		// Each category loads its own page: hot loads cate_4 and accident loads cate_9.
		hot.performClick();
		assertEquals("http://video.portal.example/cate_4.html", shadow.getLastLoadedUrl());
		assertEquals(a.getResources().getColor(R.color.item_choose), hot.getCurrentTextColor());
		a.findViewById(R.id.car_accident).performClick();
		assertEquals("http://video.portal.example/cate_9.html", shadow.getLastLoadedUrl());
		// Once another category is chosen, the previous tab returns to item_color.
		assertEquals(a.getResources().getColor(R.color.item_color), hot.getCurrentTextColor());

		// the category page (served by the stand-in) links its videos to /vplay/ pages
		String html = Plaza.http("GET", shadow.getLastLoadedUrl(), null);
		// The regex captures the first href that points to a /vplay/ page.
		Matcher m = Pattern.compile("href=\"(http://video\\.portal\\.example/vplay/[^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		String link = m.group(1);
		assertTrue(Plaza.http("GET", link, null).contains("<video"));

		// a play link opens VideoDetailActivity, any other link stays in the page
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(link, detail.getStringExtra("url"));
		// The default of 0 makes a missing tag extra fail this check.
		assertEquals(1, detail.getIntExtra("tag", 0));
		// A link that is not a play link is loaded in the same WebView, and no activity starts.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://video.portal.example/cate_5.html");
		assertEquals("http://video.portal.example/cate_5.html", shadow.getLastLoadedUrl());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a page that fails shows the refresh view; choosing a category brings the page back
		shadow.getWebViewClient().onReceivedError(web, -2, "unreachable", "http://video.portal.example/cate_5.html");
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_refresh_layout).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		a.findViewById(R.id.car_recorder).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.comment_refresh_layout).getVisibility());
	}

	@Test
	public void withoutNetworkOnlyTheNoNetworkViewShows() {
		// The network is switched off before the activity is built, because the check happens at
		// creation.
		DraroNoApplication.setHasNetwork(false);
		TodayVideoActivity a = Robolectric.buildActivity(TodayVideoActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_network).getVisibility());
		// Offline, neither tab fragment is ever added.
		assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("TodayVideoFragment"));
		assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("MyUpVideoFragment"));
	}
}
