package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarono.lecargemproj.DownloadService;
import com.drarono.lecargemproj.constants.FileConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service that fetches the newest locked videos, locked pictures and shot videos from the recorder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/**
	 * Downloads land in these phone folders, and setUp empties them so the folder counts in each
	 * test cover only that test's files.
	 */
	private final File videos = new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH);
	private final File pictures = new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH);

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		// mkdirs comes first because listFiles returns null for a folder that does not exist yet.
		for (File dir : new File[] {videos, pictures}) {
			dir.mkdirs();
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
	}

	private static void assertCopied(String folder, String name, File to) throws Exception {
		assertArrayEquals(name, Files.readAllBytes(RecorderHost.deviceFile(folder, name).toPath()),
				Files.readAllBytes(new File(to, name).toPath()));
	}

	@Test
	public void startedServiceFetchesTheNewestLockedVideoPictureAndShotThenStops() throws Exception {
		// get() returns the service instance so that its shadow can later report whether the
		// service called stopSelf.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf(), 15000);
		assertCopied("Video_lock", "VID_20150805_164824.mp4", videos);
		assertCopied("Photo_lock", "PIC_20150805_165000.jpg", pictures);
		assertCopied("Video_love", "VID_20150805_171000.mp4", videos);
		// Two videos (the newest locked one and the shot one) and one picture: the older locked
		// video VID_20150804_091500 must not have been fetched.
		assertEquals(2, videos.list().length);
		assertEquals(1, pictures.list().length);
	}

	@Test
	public void withOnlyALockedPictureItGoesToThePictureFolder() throws Exception {
		// Removes every locked and shot video, so the locked picture is the only candidate left on
		// the device.
		for (String name : new String[] {"Video_lock/VID_20150805_164824.mp4", "Video_lock/VID_20150804_091500.mp4",
				"Video_love/VID_20150805_171000.mp4"}) {
			assertTrue(new File("target/stand-in-device", name).delete());
		}
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		File picture = new File(pictures, "PIC_20150805_165000.jpg");
		long size = RecorderHost.deviceFile("Photo_lock", picture.getName()).length();
		// File.length is 0 while the copy does not exist, so the wait holds until the whole
		// picture has been written, not merely created.
		waitUntil(() -> picture.length() == size, 15000);
		assertCopied("Photo_lock", picture.getName(), pictures);
		assertEquals(0, videos.list().length);
	}

	@Test
	public void withNoShotVideoTheLockedVideoAndPictureAreBothFetched() throws Exception {
		// Only the shot video is removed, so the locked video and the locked picture are still
		// expected.
		assertTrue(new File("target/stand-in-device", "Video_love/VID_20150805_171000.mp4").delete());
		DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf(), 15000);
		assertCopied("Video_lock", "VID_20150805_164824.mp4", videos);
		assertCopied("Photo_lock", "PIC_20150805_165000.jpg", pictures);
	}

	@Test
	public void unreachableRecorderGivesNoFilesAndTheServiceStops() throws Exception {
		// With the recorder switched off, its requests fail, and the service must still stop
		// itself with nothing copied.
		RecorderHost.power(false);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf(), 15000);
		assertEquals(0, videos.list().length);
		assertFalse(pictures.list().length > 0);
	}
}
