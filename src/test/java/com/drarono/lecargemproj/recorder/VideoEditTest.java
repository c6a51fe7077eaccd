/*
 * Checks video trimming in VideoEditActivity against a real copied video file. setUp empties the
 * SD video directory, copies the device sample in, and registers a 60 s duration with the media
 * metadata shadow, so the activity sees a one-minute clip. The test then clicks the cut button
 * twice: the first click writes the next free numbered copy, and the second is refused with a
 * toast and leaves no file.
 */
package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.VideoEditActivity;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A local video trimmed into numbered copies by the native library "video" (its stand-in copies). */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

	private final File dir = new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH);
	private final File video = new File(dir, "VID_20150805_170300.mp4");

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		dir.mkdirs();
		// The directory is emptied first so that leftover _Vn copies from a previous test cannot
		// change which number the next cut gets.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		Files.copy(RecorderHost.deviceFile("Video", video.getName()).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The retriever learns this path's duration only through this entry. The value "60000" is
		// in milliseconds and matches setDuration(60000) in the test.
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void trimWritesTheNextNumberedCopyAndRefusesTheSameCutTwice() throws Exception {
		LocalVideoInfo info = new LocalVideoInfo();
		info.setFilePath(video.getAbsolutePath());
		info.setDuration(60000);
		// A _V1 copy already exists, so the expected output is _V2. This proves the trim picks the
		// first unused number rather than always 1.
		Files.copy(video.toPath(), new File(dir, "VID_20150805_170300_V1.mp4").toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("video", info);
		VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

		activity.findViewById(R.id.edit_cut).performClick();
		File cut = new File(dir, "VID_20150805_170300_V2.mp4");
		// The cut finishes asynchronously, so the test polls up to 5000 ms for the success toast
		// before it reads the output file.
		waitUntil(() -> string(R.string.cut_video_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(cut.toPath()));

		activity.findViewById(R.id.edit_cut).performClick();
		assertEquals(string(R.string.alert_cut_video_repeat), ShadowToast.getTextOfLatestToast());
		// The refused second cut must also leave no _V3 file behind.
		assertFalse(new File(dir, "VID_20150805_170300_V3.mp4").exists());
	}
}
