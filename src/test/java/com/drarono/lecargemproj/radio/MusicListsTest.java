package com.drarono.lecargemproj.radio;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.MusicCatchActivity;
import com.drarono.lecargemproj.MusicChannelActivity;
import com.drarono.lecargemproj.MusicCollectionActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.datastructure.CollectionData;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The music channel screen, and the unit's cached and collected tracks. Runs in name order: the collection is empty
 * until a track is collected, and the unit keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicListsTest {

	/**
	 * Started before every test, so each screen reaches the unit.
	 */
	@Before
	public void servers() throws Exception {
		StandInServers.start();
	}

	/**
	 * Reads row i as a CollectionData, the item type these screens' adapters hold.
	 */
	private static CollectionData row(ListView list, int i) {
		return (CollectionData) list.getAdapter().getItem(i);
	}

	@Test
	public void a_nothingCollectedShowsTheEmptyView() throws Exception {
		MusicCollectionActivity a = Robolectric.buildActivity(MusicCollectionActivity.class).setup().get();
		View empty = a.findViewById(R.id.no_collect);
		// With an empty collection, the empty view is shown and the content is hidden.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, a.findViewById(R.id.content_collect).getVisibility());
	}

	@Test
	public void b_musicChannelScreenSwitchesToMusicPlaysATileAndCollectsTheTrack() throws Exception {
		MusicChannelActivity a = Robolectric.buildActivity(MusicChannelActivity.class).setup().get();
		TextView name = a.findViewById(R.id.music_name);
		// The screen switches the unit to music when it opens, and the name shows that channel's
		// first issue.
		waitUntil(() -> "经典金曲第1期".equals(name.getText().toString()), 5000);
		assertTrue(ShadowToast.showedToast("切换考拉音乐成功"));
		assertEquals("旅行", ((TextView) a.findViewById(R.id.tx9)).getText().toString());
		assertEquals("经典金曲", ((TextView) a.findViewById(R.id.music_type)).getText().toString());
		// The current channel's tile gets the comment_typ_color background.
		int highlight = a.getResources().getColor(R.color.comment_typ_color);
		assertEquals(highlight, colour(a, R.id.lineone_first));
		// the unit has nothing before a channel's first track: it answers -1
		a.findViewById(R.id.playbefore).performClick();
		waitUntil(() -> ShadowToast.showedToast("考拉音乐播放前一首失败"), 5000);

		// Tapping another tile moves the highlight: the old tile goes back to person_bg.
		a.findViewById(R.id.linetwo_second).performClick();
		waitUntil(() -> "年轻流行第1期".equals(name.getText().toString()), 5000);
		assertEquals(highlight, colour(a, R.id.linetwo_second));
		assertEquals(a.getResources().getColor(R.color.person_bg), colour(a, R.id.lineone_first));

		// Collecting stores the current track on the unit, and the unit's collect list is checked
		// directly; test c relies on this entry.
		a.findViewById(R.id.shoucang_icon).performClick();
		waitUntil(() -> ShadowToast.showedToast("收藏音乐成功"), 5000);
		assertTrue(RadioDevice.call("GET", "/Music/GetCollectList").contains("年轻流行第1期"));

		// The link-settings entry opens LinkStereoSetActivity, which needs to know its caller
		a.findViewById(R.id.link_layout).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(LinkStereoSetActivity.class.getName(), link.getComponent().getClassName());
		// Built from the channel screen's intent, the link screen hides its jump button.
		assertTrue(Robolectric.buildActivity(LinkStereoSetActivity.class, link).setup().get().findViewById(R.id.jump_button)
				.getVisibility() == View.GONE);
	}

	/**
	 * Casting to ColorDrawable means these tiles' backgrounds must be plain colours.
	 */
	private static int colour(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void c_collectedTracksAreListedAndATappedRowPlays() throws Exception {
		// Puts the unit on a channel and, through the two /Music calls around a next command,
		// prepares the collection that the list must show after b's track.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=305");
		RadioDevice.call("PUT", "/Music");
		RadioDevice.call("PUT", "/Music/Control?command=next");
		RadioDevice.call("PUT", "/Music");
		MusicCollectionActivity a = Robolectric.buildActivity(MusicCollectionActivity.class).setup().get();
		ListView list = a.findViewById(R.id.collection_list);
		// At least two rows are needed, because row 1 is tapped below.
		waitUntil(() -> list.getAdapter().getCount() >= 2, 5000);
		assertEquals("年轻流行第1期", row(list, 0).getCollectionName());
		assertTrue(row(list, 0).isPlaying());

		// The row is tapped with its adapter id, as a real list click would pass it.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		waitUntil(() -> "播放成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(row(list, 1).isPlaying() && !row(list, 0).isPlaying());
		// The unit's message carries the track now playing, wrapped in '#'.
		assertTrue(RadioDevice.message().contains("#年轻流行第2期#"));
	}

	@Test
	public void d_cachedTracksPlayTheFirstAtOnceThenTheTappedRow() throws Exception {
		// The catch screen lists the tracks cached for the channel set here.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=401");
		MusicCatchActivity a = Robolectric.buildActivity(MusicCatchActivity.class).setup().get();
		ListView list = a.findViewById(R.id.catch_list);
		// Once loaded, the screen plays the first row by itself, and the wait covers both the rows
		// and that toast.
		waitUntil(() -> list.getAdapter().getCount() > 0 && "播放成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		String first = row(list, 0).getCollectionName();
		assertTrue(RadioDevice.message().contains("#" + first + "#"));

		// Searches from the bottom for a known track; it must not be row 0, so tapping it changes
		// what plays.
		int last = list.getAdapter().getCount() - 1;
		while (!"新闻第1期".equals(row(list, last).getCollectionName())) {
			last--;
		}
		assertTrue(last > 0);
		// The reset stops the earlier success toast from satisfying the next wait.
		ShadowToast.reset();
		list.performItemClick(null, last, last);
		waitUntil(() -> "播放成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(row(list, last).isPlaying() && !row(list, 0).isPlaying());
		assertTrue(RadioDevice.message().contains("#新闻第1期#"));
	}
}
