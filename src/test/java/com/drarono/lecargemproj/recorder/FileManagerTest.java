package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.recorder.RecorderHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.FileManagerFragmentActivity;
import com.drarono.lecargemproj.ImagePlayerActivity;
import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.PlayLocalVideoActivity;
import com.drarono.lecargemproj.PlayRecorderPhotoActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.fragment.LocalVideoFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The file manager: the recorder's files by kind and day, the phone's own, playing and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	private final File videos = new File(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH);
	private final File pictures = new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
	private FileManagerFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		for (File dir : new File[] {videos, pictures}) {
			dir.mkdirs();
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
		// The flags are static, so they outlive this test instance, and tearDown must set them
		// back to false so they do not leak into other tests.
		MainActivity.isBindRecorder = true;
		MainActivity.isConnetRecorder = true;
		DraroNoApplication.setConnetRecorder(true);
	}

	@After
	public void tearDown() {
		MainActivity.isBindRecorder = false;
		MainActivity.isConnetRecorder = false;
		DraroNoApplication.setConnetRecorder(false);
	}

	/**
	 * Each test calls this before touching any view, because view() reads the activity field that
	 * this method sets.
	 */
	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerFragmentActivity.class)
				.putExtra("from", "VideoRecorder1");
		activity = Robolectric.buildActivity(FileManagerFragmentActivity.class, intent).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private ListView recorderList() {
		return (ListView) view(R.id.recorder_listView);
	}

	/**
	 * The row is a child index among the rows currently laid out, not an adapter position.
	 */
	private GridView row(ListView list, int row, int gridId) {
		return (GridView) list.getChildAt(row).findViewById(gridId);
	}

	/** The recorder tab: its days (rows) and how many files each shows, once the answer is in. */
	private String recorderDays() {
		ListView list = recorderList();
		StringBuilder days = new StringBuilder();
		// getChildCount covers only the rows laid out on screen. Each row adds "day=count ", and
		// trim drops the last space, so an empty list gives "".
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			days.append(((TextView) row.findViewById(R.id.recorder_time)).getText()).append('=')
					.append(((GridView) row.findViewById(R.id.video_gridview)).getAdapter().getCount()).append(' ');
		}
		return days.toString().trim();
	}

	/**
	 * Polls for an exact match, so an extra, missing or reordered day keeps the wait going until
	 * it times out.
	 */
	private void showTab(int id, String days) throws Exception {
		view(id).performClick();
		waitFor(() -> days.equals(recorderDays()), 10000);
	}

	@Test
	public void recorderFilesShowByKindAndDayWithThumbnailsAndAnEmptyKindShowsTheEmptyView() throws Exception {
		open();
		view(R.id.my_recorder).performClick();
		// The first load after my_recorder shows the locked videos: one from 2015-08-05 and one
		// from 2015-08-04, newest day first.
		waitFor(() -> "2015-08-05=1 2015-08-04=1".equals(recorderDays()), 10000);
		ImageView thumb = (ImageView) row(recorderList(), 0, R.id.video_gridview).getChildAt(0).findViewById(R.id.full_bg);
		// The thumbnail is loaded asynchronously, so the test waits until a bitmap drawable
		// replaces whatever the cell showed first.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000);

		showTab(R.id.loop_video, "2015-08-05=2 2015-08-03=1");
		// Photos from both the Photo and Photo_lock folders appear together here, giving two on
		// 2015-08-05 and one on 2015-08-04.
		showTab(R.id.recorder_photo, "2015-08-05=2 2015-08-04=1");
		showTab(R.id.short_video, "2015-08-05=1");

		// Deletes the only shot video on the device. The test then visits another tab before
		// returning to short_video, and expects that kind to show the no_files view.
		assertTrue(RecorderHost.deviceFile("Video_love", "VID_20150805_171000.mp4").delete());
		view(R.id.recorder_lockvideo).performClick();
		// startsWith leaves the count for 2015-08-04 unchecked.
		waitFor(() -> recorderDays().startsWith("2015-08-05=1 2015-08-04"), 10000);
		view(R.id.short_video).performClick();
		waitFor(() -> view(R.id.no_files).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void unreachableRecorderEmptiesTheList() throws Exception {
		open();
		view(R.id.my_recorder).performClick();
		waitFor(() -> "2015-08-05=1 2015-08-04=1".equals(recorderDays()), 10000);
		// The recorder is switched off only after a successful first load, so the next tab click
		// is the one that fails.
		RecorderHost.power(false);
		view(R.id.loop_video).performClick();
		// A failed load must both clear the list and hide the show_load indicator.
		waitFor(() -> recorderList().getAdapter().getCount() == 0 && view(R.id.show_load).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void aRecorderVideoOpensTheRecorderPlayerWithItsFolder() throws Exception {
		open();
		view(R.id.my_recorder).performClick();
		showTab(R.id.short_video, "2015-08-05=1");
		// The short-video tab holds a single file, so the first cell of the first row is
		// VID_20150805_171000.mp4.
		row(recorderList(), 0, R.id.video_gridview).getChildAt(0).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.drarono.recordervideo.play", play.getAction());
		assertEquals("VID_20150805_171000.mp4", play.getStringExtra("filename"));
		assertTrue(play.getBooleanExtra("shotvideo", false));
	}

	@Test
	public void aRecorderPhotoDeletedInItsViewerLeavesTheList() throws Exception {
		open();
		view(R.id.my_recorder).performClick();
		showTab(R.id.recorder_photo, "2015-08-05=2 2015-08-04=1");
		// Row 1 is 2015-08-04, whose only photo is PIC_20150804_100000.jpg.
		row(recorderList(), 1, R.id.video_gridview).getChildAt(0).performClick();
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("PIC_20150804_100000.jpg", show.getStringExtra("filename"));
		// The viewer is built here from the captured intent, because Robolectric records a started
		// activity without creating it.
		PlayRecorderPhotoActivity viewer = Robolectric.buildActivity(PlayRecorderPhotoActivity.class, show).setup().get();

		viewer.findViewById(R.id.image_recorder).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_delete_pic).performClick();
		// The delete action sits on the dialog's negative button, as the wait that follows shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The file manager, still open, must reload without the deleted photo, so the 2015-08-04
		// row disappears.
		waitFor(() -> "2015-08-05=2".equals(recorderDays()), 15000);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void batchDeleteOnTheRecorderDeletesTheChosenFilesAndReloads() throws Exception {
		open();
		view(R.id.my_recorder).performClick();
		showTab(R.id.recorder_photo, "2015-08-05=2 2015-08-04=1");
		// delete_select switches the grid into selection mode, and the delete icons showing on the
		// cells mark that the switch has happened.
		view(R.id.delete_select).performClick();
		waitFor(() -> row(recorderList(), 0, R.id.video_gridview).getChildAt(0)
				.findViewById(R.id.delete_icon_recorder).getVisibility() == View.VISIBLE, 5000);
		GridView newest = row(recorderList(), 0, R.id.video_gridview);
		// Selects both 2015-08-05 photos, one from Photo and one from Photo_lock, so a single
		// batch deletes from both folders.
		newest.performItemClick(newest.getChildAt(0), 0, 0);
		newest.performItemClick(newest.getChildAt(1), 1, 1);
		view(R.id.delete_info_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		waitFor(() -> "2015-08-04=1".equals(recorderDays()), 15000);
		assertFalse(RecorderHost.deviceFile("Photo", "PIC_20150805_164900.jpg").exists());
		assertFalse(RecorderHost.deviceFile("Photo_lock", "PIC_20150805_165000.jpg").exists());
		// The photo that was not selected must survive on the device.
		assertTrue(RecorderHost.deviceFile("Photo", "PIC_20150804_100000.jpg").exists());
	}

	/**
	 * Copies two videos and one photo from the device samples into the phone folders, which gives
	 * the days "2015-08-05=2 2015-08-03=1". It also registers a 42000 ms duration for the newer
	 * video under its absolute path.
	 */
	private void localFiles() throws Exception {
		Files.copy(RecorderHost.deviceFile("Video", "VID_20150805_170000.mp4").toPath(),
				new File(videos, "VID_20150805_170000.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(RecorderHost.deviceFile("Video", "VID_20150803_120000.mp4").toPath(),
				new File(videos, "VID_20150803_120000.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(RecorderHost.deviceFile("Photo", "PIC_20150805_164900.jpg").toPath(),
				new File(pictures, "PIC_20150805_164900.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ShadowMediaMetadataRetriever.addMetadata(new File(videos, "VID_20150805_170000.mp4").getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
	}

	/** The local tab's list: that of the newest local fragment, as a reload adds a new one. */
	private ListView localList() {
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(LocalVideoFragment.class.getSimpleName())
				.getView().findViewById(R.id.local_listView);
	}

	private String localDays() {
		ListView list = localList();
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			days.append(((TextView) row.findViewById(R.id.local_date_time)).getText()).append('=')
					.append(((GridView) row.findViewById(R.id.local_gridview)).getAdapter().getCount()).append(' ');
		}
		return days.toString().trim();
	}

	@Test
	public void localFilesShowByDayAndOpenTheirPlayerOrViewer() throws Exception {
		localFiles();
		// No tab is clicked: the local list fills straight after the activity opens.
		open();
		waitFor(() -> "2015-08-05=2 2015-08-03=1".equals(localDays()), 10000);
		GridView newest = row(localList(), 0, R.id.local_gridview);

		// Within a day, the video comes first (child 0) and the picture second (child 1).
		newest.performItemClick(newest.getChildAt(0), 0, 0);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayLocalVideoActivity.class.getName(), video.getComponent().getClassName());
		// The 42000 ms duration comes from the metadata registered in localFiles.
		assertEquals(42000, ((LocalVideoInfo) video.getSerializableExtra("video")).getDuration());

		newest.performItemClick(newest.getChildAt(1), 1, 1);
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePlayerActivity.class.getName(), photo.getComponent().getClassName());
		ImagePlayerActivity viewer = Robolectric.buildActivity(ImagePlayerActivity.class, photo).setup().get();
		assertEquals("PIC_20150805_164900.jpg", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
		// A non-null bitmap shows that the viewer actually decoded the local picture.
		assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.local_image)).getDrawable()).getBitmap());
	}

	@Test
	public void batchDeleteOfLocalFilesDeletesTheChosenOnesAndReloads() throws Exception {
		localFiles();
		open();
		waitFor(() -> "2015-08-05=2 2015-08-03=1".equals(localDays()), 10000);
		view(R.id.delete_select).performClick();
		waitFor(() -> row(localList(), 0, R.id.local_gridview).getChildAt(0)
				.findViewById(R.id.delete_icon).getVisibility() == View.VISIBLE, 5000);
		GridView newest = row(localList(), 0, R.id.local_gridview);
		// Only the picture (child 1) is selected, so the video on the same day must stay.
		newest.performItemClick(newest.getChildAt(1), 1, 1);
		view(R.id.delete_info_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// The file is removed before the list is rebuilt, so the test waits for each of these in
		// turn.
		waitFor(() -> !new File(pictures, "PIC_20150805_164900.jpg").exists(), 5000);
		waitFor(() -> "2015-08-05=1 2015-08-03=1".equals(localDays()), 15000);
		assertTrue(new File(videos, "VID_20150805_170000.mp4").exists());
	}
}
