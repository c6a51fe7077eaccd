/*
 * Robolectric tests cover CloudFragment hosted directly in a bare FragmentActivity.
 * StandInServers.start() runs once for the class, and every test first sets the application's
 * network flag on. After Plaza.newUser the album is expected to form three days, 2015-03-02,
 * 2015-03-01 and 2015-02-28, holding 1, 2 and 1 pictures. The list adapter has one row per day,
 * each row holding a grid of that day's pictures, and waitForDays polls the row count until the
 * expected number of days appears.
 */
package com.drarono.lecargemproj.plaza;

import static com.drarono.lecargemproj.StandInServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.PlayCloudPictureActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.datastructure.CloudDate;
import com.drarono.lecargemproj.fragment.CloudFragment;
import com.drarono.lecargemproj.result.CloudPic;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cloud pictures by date, newest first; opening one; the reload after a delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	@Before
	public void online() {
		// Each test starts from the online state, whatever an earlier test changed.
		DraroNoApplication.setHasNetwork(true);
	}

	/** CloudFragment in a plain host (FileManagerFragmentActivity hosts it in the app). */
	private static View openCloud() {
		// The fragment is added to android.R.id.content, and the main looper is idled so the
		// commit runs and getView() returns the inflated view; the album itself arrives later and
		// is awaited by waitForDays.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CloudFragment cloud = new CloudFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cloud).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return cloud.getView();
	}

	private static ListAdapter waitForDays(View cloud, final int days) throws Exception {
		final ListView list = cloud.findViewById(R.id.cloud_listView);
		// One row per date, so `days` is the number of distinct dates expected; 10000 is the
		// wait's bound.
		waitUntil(() -> list.getAdapter().getCount() == days, 10000);
		return list.getAdapter();
	}

	@Test
	public void picturesAreGroupedByTheDateInTheirTitlesNewestDayFirst() throws Exception {
		Plaza.newUser("album");
		View cloud = openCloud();
		ListAdapter days = waitForDays(cloud, 3);
		String[] expected = {"2015-03-02", "2015-03-01", "2015-02-28"};
		int[] counts = {1, 2, 1};
		for (int i = 0; i < 3; i++) {
			CloudDate day = (CloudDate) days.getItem(i);
			assertEquals(expected[i], day.getUpTime());
			assertEquals(counts[i], day.getFiles().size());
			// Each row is bound from scratch with no recycled view, so its date label and grid
			// reflect that day alone.
			View row = days.getView(i, null, (ListView) cloud.findViewById(R.id.cloud_listView));
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.update_time)).getText().toString());
			GridView grid = row.findViewById(R.id.cloud_gridview);
			assertEquals(counts[i], grid.getAdapter().getCount());
			for (CloudPic p : day.getFiles()) {
				// A picture's title holds its date without dashes between underscores: 2015-03-02
				// must appear as "_20150302_", as in IMG_20150302_162935.
				assertTrue(p.getTitle(), p.getTitle().contains("_" + expected[i].replace("-", "") + "_"));
			}
		}
		// the picture's time of day, from the title's last part
		View row = days.getView(0, null, (ListView) cloud.findViewById(R.id.cloud_listView));
		GridView grid = row.findViewById(R.id.cloud_gridview);
		View pic = grid.getAdapter().getView(0, null, grid);
		// The newest day's first picture, IMG_20150302_162935, shows its last title part, 162935,
		// as "16:29:35".
		assertEquals("16:29:35", ((TextView) pic.findViewById(R.id.cloud_start_time)).getText().toString());
	}

	@Test
	public void anAlbumWithoutPicturesShowsTheEmptyView() throws Exception {
		int user = Plaza.newUser("empty");
		// Every picture of the new user is listed and then deleted through the image service, one
		// POST per ImageId, so the fragment loads an empty album.
		JSONArray pics = new JSONArray(Plaza.http("POST", "http://api.carapp.example/ImageService.svc/GetImageByCondition",
				"{\"UserId\":" + user + "}"));
		for (int i = 0; i < pics.length(); i++) {
			Plaza.http("POST", "http://api.carapp.example/ImageService.svc/DeleteImage",
					"{\"UserId\":" + user + ",\"ImageId\":" + pics.getJSONObject(i).getInt("ImageId") + "}");
		}
		View cloud = openCloud();
		final View empty = cloud.findViewById(R.id.not_network);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_cloud_data),
				((TextView) cloud.findViewById(R.id.second_text)).getText().toString());
		// With nothing to show, the list is GONE and not_network carries no_cloud_data as its
		// second text.
		assertEquals(View.GONE, cloud.findViewById(R.id.cloud_listView).getVisibility());

		// left before the empty album's reply comes: the reply is dropped
		ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
		left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CloudFragment()).commit();
		left.get().getSupportFragmentManager().executePendingTransactions();
		left.pause().stop().destroy();
		Plaza.settle();
	}

	@Test
	public void aPictureOpensItsViewerAndItsDeletionReloadsTheList() throws Exception {
		Plaza.newUser("viewer");
		View cloud = openCloud();
		ListAdapter days = waitForDays(cloud, 3);
		View row = days.getView(0, null, (ListView) cloud.findViewById(R.id.cloud_listView));
		GridView grid = row.findViewById(R.id.cloud_gridview);
		// Clicking grid position 0 of the newest day starts the viewer from the application
		// context, so the intent is read from the application's shadow.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Application app = RuntimeEnvironment.getApplication();
		Intent open = shadowOf(app).getNextStartedActivity();
		CloudPic pic = (CloudPic) open.getSerializableExtra("cloudPic");
		// The viewer gets the picture as cloudPic, plus its title and image URL as separate
		// extras.
		assertEquals("IMG_20150302_162935", open.getStringExtra("title"));
		assertEquals(pic.getImageUrl(), open.getStringExtra("url"));

		final PlayCloudPictureActivity view = Robolectric.buildActivity(PlayCloudPictureActivity.class, open).setup().get();
		final ImageView image = view.findViewById(R.id.image_cloud);
		// The image view holds a BitmapDrawable only once the picture has been fetched.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000);

		// a confirmed delete closes the viewer, and the list reloads without the picture's day
		image.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_delete_pic).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's negative button is the one that confirms the delete.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(view::isFinishing, 10000);
		// Removing the only picture of 2015-03-02 leaves two days, with 2015-03-01 now first.
		ListAdapter after = waitForDays(cloud, 2);
		assertEquals("2015-03-01", ((CloudDate) after.getItem(0)).getUpTime());
	}
}
