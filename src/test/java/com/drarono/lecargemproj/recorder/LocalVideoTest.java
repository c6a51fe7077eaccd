/*
 * Robolectric tests cover PlayLocalVideoActivity playing a copy of a recorder video. setUp copies
 * the file into SD_VIDEO_ROOT_PATH, declares it 20000 ms long to ShadowMediaPlayer and registers
 * the test on the default EventBus; tearDown unregisters it. onEvent records every VideoObject
 * event, and the upload tests wait on toasts and on those states: 3 marks a finished upload, 2
 * carries progress, and 1 is the last state when the file is gone. Screenshots are checked by the
 * files they leave in SD_PIC_ROOT_PATH.
 */
package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.EditText;

import com.drarono.lecargemproj.PlayLocalVideoActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.mode.VideoObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A local video played, screenshots taken from it, and the video uploaded and shared. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {

	/**
	 * The name's stem also prefixes the screenshots, VID_20150805_170000_P1.jpg and then _P2.jpg.
	 */
	private static final String NAME = "VID_20150805_170000.mp4";
	private final File video = new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH, NAME);
	private final List<Integer> uploadStates = new ArrayList<>();
	private final List<Integer> videoIds = new ArrayList<>();
	/**
	 * Distinct finished uploads are counted through VideoObject equality, so two uploads count as
	 * two only if their objects differ.
	 */
	private final Set<VideoObject> finished = new HashSet<>();
	/**
	 * Largest progress value seen in a state-2 event.
	 */
	private int sentBytes;

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		StandInServers.wifi(false);
		video.getParentFile().mkdirs();
		new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH).mkdirs(); // the file manager makes it, on the way here
		// REPLACE_EXISTING lets every test start from a fresh copy, including after the test that
		// deletes the file.
		Files.copy(RecorderHost.deviceFile("Video", NAME).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Declares the copied file 20000 ms long to the shadow player, the same duration play()
		// puts in LocalVideoInfo.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives each VideoObject posted on the default bus and appends its status and video id;
	 * status 3 also adds it to finished, and status 2 raises sentBytes to the highest progress
	 * seen.
	 */
	public void onEvent(VideoObject upload) {
		uploadStates.add(upload.getStatus());
		videoIds.add(upload.getVideoId());
		if (upload.getStatus() == 3) {
			finished.add(upload);
		}
		if (upload.getStatus() == 2) {
			sentBytes = Math.max(sentBytes, upload.getProgress());
		}
	}

	private PlayLocalVideoActivity play() {
		LocalVideoInfo info = new LocalVideoInfo();
		info.setFilePath(video.getAbsolutePath());
		info.setDuration(20000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayLocalVideoActivity.class).putExtra("video", info);
		PlayLocalVideoActivity activity = Robolectric.buildActivity(PlayLocalVideoActivity.class, intent).setup().get();
		// The surface is reported as created through RecorderHost; the first test then finds the
		// last recorded player STARTED.
		RecorderHost.surfaceCreated((SurfaceView) activity.findViewById(R.id.video_surface));
		return activity;
	}

	/**
	 * Opens the share dialog, picks drarono_video, types the title into the edit dialog and
	 * confirms; each step reaches the dialog its previous click opened as the latest one, so the
	 * order cannot change.
	 */
	private static void share(PlayLocalVideoActivity activity, String title) {
		activity.findViewById(R.id.local_share_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drarono_video).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit_video_share_title)).setText(title);
		edit.findViewById(R.id.btn_share_video).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void localVideoPlaysAndEachScreenshotGetsTheNextNumber() throws Exception {
		PlayLocalVideoActivity activity = play();
		assertEquals(ShadowMediaPlayer.State.STARTED, RecorderHost.PLAYERS.get(RecorderHost.PLAYERS.size() - 1).getState());
		// play/pause is pressed once before the screenshots; each frame is then registered at the
		// player's raw position times 1000, since the retriever is asked for frames in
		// microseconds.
		activity.findViewById(R.id.controller_play_pause).performClick();

		ShadowMediaPlayer player = RecorderHost.PLAYERS.get(RecorderHost.PLAYERS.size() - 1);
		String saved = RuntimeEnvironment.getApplication().getString(R.string.save_success);
		for (int n = 1; n <= 2; n++) {
			// Clearing toasts each round makes the wait match this screenshot's save_success, not
			// the one before.
			ShadowToast.reset();
			ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), player.getCurrentPositionRaw() * 1000L,
					Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
			activity.findViewById(R.id.local_short_text).performClick();
			waitUntil(() -> saved.equals(toast()), 5000);
			// Screenshot n is saved as the video's stem plus "_P" and n, so the first round writes
			// _P1 and the second _P2.
			assertTrue(new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH, "VID_20150805_170000_P" + n + ".jpg").length() > 0);
		}
	}

	@Test
	public void videoIsUploadedThroughCreateSendAndCommitThenRecorded() throws Exception {
		PlayLocalVideoActivity activity = play();
		share(activity, "evening drive");

		// The awaited toast text means the share succeeded; the last upload state must then be 3.
		waitUntil(() -> "分享成功".equals(toast()), 15000);
		assertEquals(Integer.valueOf(3), uploadStates.get(uploadStates.size() - 1));
		assertTrue(sentBytes > video.length());
		assertTrue(videoIds.get(videoIds.size() - 1) > 0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() >= 2);
	}

	@Test
	public void uploadOfAVideoThatIsGoneFails() throws Exception {
		PlayLocalVideoActivity activity = play();
		// The file is deleted after playback starts but before sharing, so the upload is expected
		// to end in state 1 with the "upload failed" toast.
		assertTrue(video.delete());
		share(activity, "gone");

		waitUntil(() -> "上传失败".equals(toast()), 15000);
		assertEquals(Integer.valueOf(1), uploadStates.get(uploadStates.size() - 1));
	}

	@Test
	public void twoUploadsStartedTogetherBothFinish() throws Exception {
		PlayLocalVideoActivity activity = play();
		share(activity, "first");
		// Both shares start before either finishes; finished must reach two distinct objects.
		share(activity, "second");
		waitUntil(() -> finished.size() == 2, 15000);
	}

	@Test
	public void cancelledUploadsLeaveRoomForTheNextOne() throws Exception {
		PlayLocalVideoActivity activity = play();
		for (int i = 0; i < 2; i++) {
			share(activity, "cancelled");
			// text_cancle_load in the latest dialog cancels the upload in progress; after two
			// cancellations a third share must still succeed.
			ShadowDialog.getLatestDialog().findViewById(R.id.text_cancle_load).performClick();
		}
		share(activity, "kept");
		waitUntil(() -> "分享成功".equals(toast()), 15000);
	}
}
