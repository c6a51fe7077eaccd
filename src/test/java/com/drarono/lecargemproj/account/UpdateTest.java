/*
 * Follows the firmware update screen through its states while the recorder's Wi-Fi is on. Each
 * click on the update row moves it one step forward, and the version text shows how far it has
 * got: a confirmed download of LeCar-1.0.4.zip to the SD base path, then an upload, then a reboot.
 * A second UpdateActivity then reads the version back and must store "LeCar-1.0.4" under
 * "hardwareversion" in the "info" preferences and hide the update marker.
 */
package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.UpdateActivity;
import com.drarono.lecargemproj.constants.FileConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recorder's firmware update, from the version check to the recorder running the new one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		Backend.ready();
		// Wi-Fi is switched on here because the update path needs the recorder to be reachable.
		StandInServers.wifi(true);
	}

	@Test
	public void newFirmwareIsDownloadedUploadedAndInstalled() throws Exception {
		final UpdateActivity a = Robolectric.setupActivity(UpdateActivity.class);
		final TextView state = (TextView) a.findViewById(R.id.recorder_version_text);
		// The update marker becomes visible only after the version check finds a newer firmware,
		// V1.0.4 here.
		StandInServers.waitUntil(() -> a.findViewById(R.id.hardware_up).getVisibility() == View.VISIBLE, 10000);
		assertEquals("V1.0.4", state.getText().toString());

		a.findViewById(R.id.firmware_update_layout).performClick(); // on the recorder's Wi-Fi: asks first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The text changes to upload_hardware once the download has finished, and the archive must
		// then be on disk.
		StandInServers.waitUntil(() -> a.getString(R.string.upload_hardware).equals(state.getText().toString()), 10000);
		File zip = new File(FileConfig.StorageDir.SD_BASIC_PATH, "LeCar-1.0.4.zip");
		assertEquals(true, zip.exists());

		// The same row serves for every step; this click uploads the downloaded archive to the
		// recorder.
		a.findViewById(R.id.firmware_update_layout).performClick();
		StandInServers.waitUntil(() -> a.getString(R.string.reboot_and_update).equals(state.getText().toString()), 10000);
		// This third click starts the recorder's reboot into the new firmware.
		a.findViewById(R.id.firmware_update_layout).performClick();
		StandInServers.waitUntil(() -> a.getString(R.string.updata_now).equals(state.getText().toString()), 10000);

		// The recorder now runs 1.0.4: the page reports the firmware as current.
		final UpdateActivity again = Robolectric.setupActivity(UpdateActivity.class);
		final TextView now = (TextView) again.findViewById(R.id.recorder_version_text);
		// The new page has to learn the version from the recorder and store it before the
		// today_firm text can appear, so both are awaited together.
		StandInServers.waitUntil(() -> "LeCar-1.0.4".equals(again.getSharedPreferences("info", 0).getString("hardwareversion", ""))
				&& again.getString(R.string.today_firm).equals(now.getText().toString()), 10000);
		// INVISIBLE rather than GONE, so the marker keeps its place in the layout.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.hardware_up).getVisibility());
	}
}
