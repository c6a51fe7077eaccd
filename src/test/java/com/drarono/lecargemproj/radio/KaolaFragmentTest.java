package com.drarono.lecargemproj.radio;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.drarono.lecargemproj.BaseActivity;
import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.MusicCollectionActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.datastructure.ChannelData;
import com.drarono.lecargemproj.fragment.KaolaFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The radio tab (KaolaFragment), hosted as the main screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class KaolaFragmentTest {

	/**
	 * The fragment's parent activity, which receives started intents and provides strings.
	 */
	private Activity host;
	private KaolaFragment f;

	@Before
	public void servers() throws Exception {
		StandInServers.start();
	}

	@After
	public void unlink() {
		BaseActivity.isBindRecorder = false;
		BaseActivity.isConnetRecorder = false;
	}

	private void open(boolean linked) {
		// Set before the fragment is added, because the fragment reads it once its view exists.
		BaseActivity.isConnetRecorder = linked;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		f = new KaolaFragment();
		// commitNow adds the fragment synchronously, so f.getView() is not null when open returns.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
	}

	private GridView grid(int id) {
		return (GridView) f.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private int background(int id) {
		return shadowOf(f.getView().findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void waitForToast(int message) throws Exception {
		String expected = host.getString(message);
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Waits for both grids and the device's play state (the end of the start-up chain). */
	private void waitForGridsAndPlayState(int playIcon) throws Exception {
		// All three conditions must hold together: 19 radio channels, 401 as the first, and the
		// expected play/stop icon, which is set last.
		waitUntil(() -> grid(R.id.radio_gridview).getAdapter().getCount() == 19
				&& ((ChannelData) grid(R.id.radio_gridview).getAdapter().getItem(0)).getChannelId() == 401
				&& background(R.id.play_stop) == playIcon, 5000);
	}

	@Test
	public void notLinkedTheGridsAndControlsAskToLinkTheRecorder() {
		open(false);
		// Grid clicks go through performItemClick with a null view at position 0.
		grid(R.id.music_gridview).performItemClick(null, 0, 0);
		assertEquals(host.getString(R.string.link_recorder_kaola), ShadowToast.getTextOfLatestToast());
		// The reset stops the grid's toast from passing for the play_next toast.
		ShadowToast.reset();
		f.getView().findViewById(R.id.play_next).performClick();
		assertEquals(host.getString(R.string.link_recorder_kaola), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridsShowTheUnitsChannelsAndATappedOneIsPlayedAndHighlighted() throws Exception {
		// The unit starts on this music channel and is playing, so the button shows the pause
		// icon.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=301");
		open(true);
		waitForGridsAndPlayState(R.drawable.kala_pause);
		GridView music = grid(R.id.music_gridview);
		assertEquals(9, music.getAdapter().getCount());
		assertEquals("经典金曲", ((ChannelData) music.getAdapter().getItem(0)).getChannelName());
		waitUntil(() -> text(R.id.program_name).startsWith("经典金曲第"), 5000);

		GridView radio = grid(R.id.radio_gridview);
		// The radio tile at position 8 is tapped, with id 8.
		radio.performItemClick(null, 8, 8);
		waitForToast(R.string.change_ok);
		waitUntil(() -> "情感第1期".equals(text(R.id.program_name)), 5000);
		// Row 8's view is built directly so the background of its channel photo can be read; the
		// tapped channel shows its playing drawable.
		int icon = shadowOf(radio.getAdapter().getView(8, null, radio).findViewById(R.id.channel_photo).getBackground())
				.getCreatedFromResId();
		assertEquals(R.drawable.qinggan_play, icon);
	}

	@Test
	public void onAnIdleUnitTheFirstTapPlaysThenNextAndPreviousMove() throws Exception {
		// The unit is on this channel and paused before the fragment opens, so the button shows
		// the play icon.
		RadioDevice.call("PUT", "/Music/ChangeChannel?channelid=406");
		RadioDevice.call("PUT", "/Music/Control?command=pause");
		open(true);
		waitForGridsAndPlayState(R.drawable.kaola_play);

		// On an idle unit the first tap plays: the icon turns to pause and the unit reports Code
		// 1.
		f.getView().findViewById(R.id.play_stop).performClick();
		waitUntil(() -> background(R.id.play_stop) == R.drawable.kala_pause, 5000);
		assertEquals("{\"Code\":\"1\"}", RadioDevice.httpd("/kaola/isplaying"));

		f.getView().findViewById(R.id.play_next).performClick();
		waitUntil(() -> "相声评书第2期".equals(text(R.id.program_name)), 5000);
		f.getView().findViewById(R.id.play_before).performClick();
		waitUntil(() -> "相声评书第1期".equals(text(R.id.program_name)), 5000);

		// Pausing brings back the play icon and Code 0.
		tapPlayStop(R.drawable.kaola_play, "0");

		// A channel picked, next or previous on an idle unit plays it: the first tap pauses.
		grid(R.id.radio_gridview).performItemClick(null, 8, 8);
		waitUntil(() -> "情感第1期".equals(text(R.id.program_name)), 5000);
		// After a channel pick the unit plays, so this first tap pauses.
		tapPlayStop(R.drawable.kaola_play, "0");
		tapPlayStop(R.drawable.kala_pause, "1");
		tapPlayStop(R.drawable.kaola_play, "0");
		f.getView().findViewById(R.id.play_next).performClick();
		waitUntil(() -> "情感第2期".equals(text(R.id.program_name)), 5000);
		tapPlayStop(R.drawable.kaola_play, "0");
		f.getView().findViewById(R.id.play_before).performClick();
		waitUntil(() -> "情感第1期".equals(text(R.id.program_name)), 5000);
		tapPlayStop(R.drawable.kaola_play, "0");
		tapPlayStop(R.drawable.kala_pause, "1");
	}

	/**
	 * Taps play_stop, waits for the given icon and then checks the unit agrees: kala_pause pairs
	 * with "1" and kaola_play with "0".
	 */
	private void tapPlayStop(int icon, String unitPlaying) throws Exception {
		f.getView().findViewById(R.id.play_stop).performClick();
		waitUntil(() -> background(R.id.play_stop) == icon, 5000);
		assertEquals("{\"Code\":\"" + unitPlaying + "\"}", RadioDevice.httpd("/kaola/isplaying"));
	}

	@Test
	public void linkSettingsAndCollectionOpenTheirScreens() throws Exception {
		open(true);
		// Bound is set after opening, so the link-settings tap starts LinkStereoSetActivity
		// instead of showing a toast.
		BaseActivity.isBindRecorder = true;
		f.getView().findViewById(R.id.set_connect).performClick();
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(LinkStereoSetActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("KaolaFmActivity", link.getStringExtra("from"));

		f.getView().findViewById(R.id.link_collect).performClick();
		assertTrue(shadowOf(host).getNextStartedActivity().getComponent().getClassName()
				.equals(MusicCollectionActivity.class.getName()));
	}
}
