package com.drarono.lecargemproj.plaza;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.PlayCloudPictureActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CloudPic;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** View a cloud picture, save it to the photo folder, delete it. */
@RunWith(RobolectricTestRunner.class)
public class PlayCloudPictureTest {

	/**
	 * Started once for the class, because both tests call the backend before any screen is built.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	/** The user's cloud pictures, asked as CloudFragment asks. */
	private static List<CloudPic> pictures() throws Exception {
		// The anonymous listener writes into got and done, so both are final. done is a
		// one-element array because a captured local cannot be reassigned.
		final List<CloudPic> got = new ArrayList<CloudPic>();
		final boolean[] done = new boolean[1];
		// The query uses ParametersUtil.getUserInfo(), so it reflects whichever user Plaza.login
		// saved last.
		LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication()).addRequest(CloudPic.class,
				"http://api.carapp.example/ImageService.svc/GetImageByCondition", ParametersUtil.getUserInfo(),
				new JsonModelRequest.ResponseListener<CloudPic>() {
					@Override
					public void onResponse(String uri, List<CloudPic> data) {
						got.addAll(data);
						done[0] = true;
					}

					// An error also ends the wait, so a failed request returns an empty list
					// instead of blocking for the full 10 seconds; a caller's get(0) then throws.
					@Override
					public void onErrorResponse() {
						done[0] = true;
					}
				});
		// Polls for up to 10000 ms until either callback has run.
		waitUntil(() -> done[0], 10000);
		return got;
	}

	private static PlayCloudPictureActivity open(CloudPic pic) {
		// setup() takes the activity through create, start and resume, so its views can be found
		// as soon as it is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayCloudPictureActivity.class);
		intent.putExtra("url", pic.getImageUrl());
		intent.putExtra("title", pic.getTitle());
		intent.putExtra("cloudPic", pic);
		return Robolectric.buildActivity(PlayCloudPictureActivity.class, intent).setup().get();
	}

	@Test
	public void aPictureShowsIsSavedToThePhotoFolderAndIsDeleted() throws Exception {
		Plaza.newUser("viewer");
		List<CloudPic> pics = pictures();
		CloudPic pic = pics.get(0);
		final PlayCloudPictureActivity view = open(pic);
		final ImageView image = view.findViewById(R.id.image_cloud);
		// The picture loads asynchronously. The view holding a BitmapDrawable is the sign that the
		// download has been decoded and shown.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000);
		assertEquals(pic.getTitle(), ((TextView) view.findViewById(R.id.cloud_name)).getText().toString());

		// save: into the photo folder (FileManagerFragmentActivity makes it), and the local tab is told
		FileUtil.createDirs(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
		// The expected file is the photo root plus the title plus ".jpg". For a title "a", that is
		// SD_PIC_ROOT_PATH + "a.jpg".
		File saved = new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH + pic.getTitle() + ".jpg");
		final Application app = RuntimeEnvironment.getApplication();
		// The long press opens a popup window, and the save row inside its content view is then
		// clicked.
		image.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_save_pic).performClick();
		// Saving finishes off the calling thread, so the success toast is what the test waits on.
		waitUntil(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// length() is 0 for a file that does not exist, so this checks both that the file exists
		// and that it has content.
		assertTrue(saved.length() > 0);
		boolean told = false;
		// Every broadcast sent so far is scanned, and |= keeps told true once any one of them
		// matches.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			told |= "com.drarono.add.newphoto".equals(i.getAction());
		}
		assertTrue(told);

		// delete, once confirmed: the picture leaves the cloud, the list is told and the screen closes
		image.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_delete_pic).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete is confirmed through the dialog's negative button.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(view::isFinishing, 10000);
		// The broadcast list still holds the earlier intents, which is why only the delete action
		// is searched for.
		told = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			told |= "com.drarono.delete.photo".equals(i.getAction());
		}
		assertTrue(told);
		// The cloud is read again so the check covers the server's state, not just the screen.
		List<CloudPic> left = pictures();
		assertEquals(pics.size() - 1, left.size());
		for (CloudPic p : left) {
			assertFalse(p.getImageId() == pic.getImageId());
		}
	}

	@Test
	public void deletingAPictureAlreadyGoneKeepsTheScreenOpen() throws Exception {
		// A separate user keeps the first test's delete from changing this test's list.
		Plaza.newUser("twice");
		CloudPic pic = pictures().get(1);
		// Two screens on the same picture mean the second delete asks for a picture that is
		// already gone.
		final PlayCloudPictureActivity first = open(pic);
		final PlayCloudPictureActivity second = open(pic);
		final Application app = RuntimeEnvironment.getApplication();
		for (PlayCloudPictureActivity screen : new PlayCloudPictureActivity[] {first, second}) {
			screen.<ImageView>findViewById(R.id.image_cloud).performLongClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_delete_pic).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Running the main looper lets the first screen's posted work finish, so the next long
			// press opens the popup that getLatestPopupWindow returns.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		waitUntil(first::isFinishing, 10000);
		// Three left means the picture was removed only once.
		assertEquals(3, pictures().size()); // the second delete has had its answer by now
		// The server's refusal of the second delete leaves that screen open.
		assertFalse(second.isFinishing());
	}
}
