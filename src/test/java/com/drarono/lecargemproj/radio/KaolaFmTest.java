package com.drarono.lecargemproj.radio;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.BaseActivity;
import com.drarono.lecargemproj.EntertainmentActivity;
import com.drarono.lecargemproj.FmCollectionActivity;
import com.drarono.lecargemproj.KaolaFmActivity;
import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.MusicCollectionActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.datastructure.CollectionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** KaolaFmActivity, the radio screen that the FM entry opens. */
@RunWith(RobolectricTestRunner.class)
public class KaolaFmTest {

	/**
	 * The screen under test, which each test assigns before using text, background or
	 * tapThenToast.
	 */
	private KaolaFmActivity a;

	/**
	 * Started before every test, so each test begins against a running unit.
	 */
	@Before
	public void servers() throws Exception {
		StandInServers.start();
	}

	@After
	public void unlink() {
		// The flags are static and outlive the activity, so leaving them set would change how the
		// next test's screen behaves.
		BaseActivity.isBindRecorder = false;
		BaseActivity.isConnetRecorder = false;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the view's background came from, which tells play, pause, normal and
	 * playing icons apart.
	 */
	private int background(int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void tapThenToast(int id, int message) throws Exception {
		// The reset stops an earlier toast with the same text from satisfying the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		String expected = a.getString(message);
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Opens the screen linked to the recorder and waits for both channel lists. */
	private void openLinked() throws Exception {
		StandInServers.wifi(true);
		a = Robolectric.buildActivity(KaolaFmActivity.class).setup().get();
		// The screen counts as ready once the last radio tile has text.
		waitUntil(() -> !text(R.id.radio_fifteen_text).isEmpty(), 5000);
	}

	/** A radio entry without "#" spoils that list only: its tiles stay empty, the music ones fill. */
	@Test
	public void aRadioEntryWithoutSeparatorLeavesTheRadioTilesEmpty() throws Exception {
		// The finally block removes this unusual entry, so later tests get the normal one.
		RadioDevice.call("PUT", "/StandIn/RadioEntry?raw=999");
		try {
			StandInServers.wifi(true);
			a = Robolectric.buildActivity(KaolaFmActivity.class).setup().get();
			// Waiting on the music tiles and then sleeping gives the radio reply time to arrive,
			// so empty radio tiles cannot just mean the reply was late.
			waitUntil(() -> !text(R.id.music_eight_text).isEmpty(), 5000);
			Thread.sleep(500);
			waitUntil(() -> true, 0);
			assertEquals("", text(R.id.radio_one_text));
			assertEquals("", text(R.id.radio_fifteen_text));
		} finally {
			RadioDevice.call("DELETE", "/StandIn/RadioEntry");
		}
	}

	@Test
	public void notLinkedEveryControlAsksToLinkTheRecorder() throws Exception {
		// Unlinked, every control should refuse instead of calling the unit.
		StandInServers.wifi(false);
		a = Robolectric.buildActivity(KaolaFmActivity.class).setup().get();
		// The set covers a music tile, a radio tile and three controls, and each must give the
		// same toast.
		for (int id : new int[] {R.id.music_one, R.id.radio_nine, R.id.play_stop, R.id.play_next, R.id.link_collect}) {
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals(a.getString(R.string.link_recorder_kaola), ShadowToast.getTextOfLatestToast());
		}
		// None of these taps may start another screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void tilesShowTheUnitsChannelsAndEachPlaysItsOwn() throws Exception {
		openLinked();
		assertEquals("爱情", text(R.id.music_eight_text));
		assertEquals("情感", text(R.id.radio_nine_text));
		assertEquals("长篇评书", text(R.id.radio_fifteen_text));

		// Tapping a radio tile changes the channel, updates the program name and switches that
		// tile to its playing icon.
		tapThenToast(R.id.radio_nine, R.string.change_ok);
		waitUntil(() -> "情感第1期".equals(text(R.id.program_name)), 5000);
		assertEquals(R.drawable.ic_diantaibofang, background(R.id.radio_nine_photo));

		tapThenToast(R.id.music_two, R.string.change_ok);
		waitUntil(() -> "欧美流行第1期".equals(text(R.id.program_name)), 5000);
		// After a music tile is tapped, the radio tile returns to its normal icon and only the new
		// tile shows as playing.
		assertEquals(R.drawable.ic_diantainor, background(R.id.radio_nine_photo));
		assertEquals(R.drawable.jingdianjinqu_play, background(R.id.music_two_photo));
	}

	@Test
	public void controlsPauseResumeSkipAndGoBack() throws Exception {
		// The unit is put on this channel before opening, so the screen reads it at start.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=403");
		openLinked();
		// play_stop toggles: after a pause the button shows the play icon, and after a play it
		// shows the pause icon.
		tapThenToast(R.id.play_stop, R.string.pause_ok);
		assertEquals(R.drawable.kaola_play, background(R.id.play_stop));
		tapThenToast(R.id.play_stop, R.string.play_ok);
		assertEquals(R.drawable.kala_pause, background(R.id.play_stop));

		// Next moves to issue 2, and previous comes back to issue 1.
		tapThenToast(R.id.play_next, R.string.next_ok);
		waitUntil(() -> "财经第2期".equals(text(R.id.program_name)), 5000);
		tapThenToast(R.id.play_before, R.string.pre_ok);
		waitUntil(() -> "财经第1期".equals(text(R.id.program_name)), 5000);
		// the unit has nothing before the first track: it answers -1
		tapThenToast(R.id.play_before, R.string.pre_fail);
	}

	@Test
	public void pausingAnIdleUnitTellsThatPauseFailed() throws Exception {
		// The unit is already paused before the screen opens, so the screen's pause request fails.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=404");
		RadioDevice.call("PUT", "/Music/Control?command=pause");
		openLinked();
		tapThenToast(R.id.play_stop, R.string.pause_fail);
	}

	@Test
	public void linkSettingsNeedABoundRecorderAndCollectionOpensTheCollectedMusic() throws Exception {
		openLinked();
		// Clearing the flag after opening checks the bound test that happens at click time.
		BaseActivity.isBindRecorder = false;
		a.findViewById(R.id.set_connect).performClick();
		assertEquals(a.getString(R.string.unbind_undo), ShadowToast.getTextOfLatestToast());

		BaseActivity.isBindRecorder = true;
		a.findViewById(R.id.set_connect).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(LinkStereoSetActivity.class.getName(), link.getComponent().getClassName());
		// The from extra tells LinkStereoSetActivity which screen opened it.
		assertEquals("KaolaFmActivity", link.getStringExtra("from"));

		a.findViewById(R.id.link_collect).performClick();
		assertEquals(MusicCollectionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFmEntryOfTheEntertainmentScreenOpensTheRadioScreen() {
		StandInServers.wifi(true);
		EntertainmentActivity e = Robolectric.buildActivity(EntertainmentActivity.class).setup().get();
		// The FM entry must start the radio screen by its class.
		e.findViewById(R.id.channel_layout).performClick();
		assertEquals(KaolaFmActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fmCollectionListsItsTracksWithTheSecondPlaying() {
		// The collection screen shows three rows, and the second is marked playing.
		FmCollectionActivity f = Robolectric.buildActivity(FmCollectionActivity.class).setup().get();
		ListView list = f.findViewById(R.id.collection_list);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((CollectionData) list.getAdapter().getItem(1)).isPlaying());
		// getView builds each row directly, so the playing marker's visibility can be read without
		// layout: visible for row 1 and invisible for row 0.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.collection_playing).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.collection_playing).getVisibility());
	}
}
