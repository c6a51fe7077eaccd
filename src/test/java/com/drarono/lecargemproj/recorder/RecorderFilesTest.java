package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drarono.lecargemproj.PlayRecorderPhotoActivity;
import com.drarono.lecargemproj.PlayRecorderVideoActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.constants.FileConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A recorder video played, its screenshot and its copy saved; a recorder photo viewed, saved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecorderFilesTest {

	private static final String VIDEO = "VID_20150805_164824.mp4", PHOTO = "PIC_20150805_164900.jpg";
	/**
	 * The player must request exactly this URL: the locked video under the Video_lock folder, as
	 * lock 1 selects in playLockedVideo.
	 */
	private static final String VIDEO_URL = "http://127.0.0.1:8080/Video_lock/" + VIDEO;

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Removes copies left by earlier runs, so the save assertions see only files written by
		// this test. The return value is ignored because the files may not exist.
		new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH, VIDEO).delete();
		new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH, PHOTO).delete();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private PlayRecorderVideoActivity playLockedVideo() {
		Intent intent = new Intent("com.drarono.recordervideo.play").putExtra("filename", VIDEO).putExtra("lock", 1);
		PlayRecorderVideoActivity activity = Robolectric.buildActivity(PlayRecorderVideoActivity.class, intent).setup().get();
		// The player is only created once its surface exists, so PLAYERS is still empty before
		// this call.
		RecorderHost.surfaceCreated((SurfaceView) activity.findViewById(R.id.video_surface));
		return activity;
	}

	@Test
	public void lockedVideoPlaysFromTheRecorderAndItsScreenshotAndCopyAreSaved() throws Exception {
		PlayRecorderVideoActivity activity = playLockedVideo();
		assertEquals(DataSource.toDataSource(VIDEO_URL), RecorderHost.PLAYERS.get(0).getDataSource());

		// The frame is registered for the same URL with an empty header map, at time 0, so the
		// screenshot code gets a 32x18 bitmap back.
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VIDEO_URL, new HashMap<String, String>()), 0,
				Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.shot_aaa_layout).performClick();
		// The screenshot takes the video's base name plus "_P1.jpg": VID_20150805_164824.mp4
		// becomes VID_20150805_164824_P1.jpg.
		File shot = new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH, "VID_20150805_164824_P1.jpg");
		waitUntil(() -> string(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(shot.length() > 0);

		activity.findViewById(R.id.save_aaa_layout).performClick();
		waitUntil(() -> string(R.string.download_ok).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertArrayEquals(Files.readAllBytes(RecorderHost.deviceFile("Video_lock", VIDEO).toPath()),
				Files.readAllBytes(new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH, VIDEO).toPath()));
	}

	@Test
	public void savingAVideoTheRecorderNoLongerHasFailsAndLeavesNoFile() throws Exception {
		PlayRecorderVideoActivity activity = playLockedVideo();
		// The device file is deleted after playback starts, so only the download attempt meets the
		// missing file.
		assertTrue(RecorderHost.deviceFile("Video_lock", VIDEO).delete());

		activity.findViewById(R.id.save_aaa_layout).performClick();
		waitUntil(() -> string(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A failed download must leave no partial file behind on the phone.
		assertFalse(new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH, VIDEO).exists());
	}

	@Test
	public void recorderPhotoShowsIsSavedThenDeletedOnTheRecorder() throws Exception {
		// lock 0 selects the plain Photo folder, which is the folder the save and delete
		// assertions below use.
		Intent intent = new Intent("com.drarono.recorderphoto.play").putExtra("filename", PHOTO).putExtra("lock", 0);
		PlayRecorderPhotoActivity activity = Robolectric.buildActivity(PlayRecorderPhotoActivity.class, intent).setup().get();
		ImageView image = (ImageView) activity.findViewById(R.id.image_recorder);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		// A long click opens the popup menu; its save and delete entries are read from the latest
		// popup window.
		image.performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_save_pic).performClick();
		waitUntil(() -> string(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertArrayEquals(Files.readAllBytes(RecorderHost.deviceFile("Photo", PHOTO).toPath()),
				Files.readAllBytes(new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH, PHOTO).toPath()));

		image.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_delete_pic).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// As in the file manager, the negative button carries the delete action.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(activity::isFinishing, 10000);
		assertFalse(RecorderHost.deviceFile("Photo", PHOTO).exists());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The broadcast checked is the last one sent, which must be the recorder-photo deletion
		// notice.
		assertEquals("com.drarono.delete.recorderphoto", broadcasts.get(broadcasts.size() - 1).getAction());
	}
}
