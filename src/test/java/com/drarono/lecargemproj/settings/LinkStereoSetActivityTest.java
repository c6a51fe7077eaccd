/*
 * Tests the Bluetooth, AUX and FM controls of LinkStereoSetActivity end to end. Before each test,
 * StandInServers starts, the recorder's BT and FM modes are reset to 0 through Device.call on port
 * 8888, and the activity opens with RecorderSetActivity as its from extra. Each test clicks views
 * and waits for the asynchronous results by polling toasts or views. It then queries the same
 * recorder endpoints to confirm the state also changed on the recorder side.
 */
package com.drarono.lecargemproj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkStereoSetActivityTest {

	private LinkStereoSetActivity activity;

	@Before
	public void open() throws Exception {
		StandInServers.start();
		// Both modes are reset before every test so that state left by another test does not carry
		// over.
		Device.call("PUT", "8888/BT?mode=0");
		Device.call("PUT", "8888/FM?mode=0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkStereoSetActivity.class)
				.putExtra("from", "RecorderSetActivity");
		activity = Robolectric.buildActivity(LinkStereoSetActivity.class, intent).setup().get();
	}

	/**
	 * Polls for up to 10000 ms, because the toast appears only after the recorder request
	 * completes.
	 */
	private void waitForToast(final String text) throws Exception {
		StandInServers.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private void pair(ListView list, int position, String pin) {
		// Clicking a row opens the pin dialog. getView supplies a real row view so the click has
		// something to act on.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// This relies on the click having just opened a dialog, so the latest dialog is the pin
		// prompt.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pin)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Bluetooth on, the recorder's scan listed, a device paired with its pin (a wrong one refused), its bond removed. */
	@Test
	public void bluetoothScansPairsAndRemovesBond() throws Exception {
		activity.findViewById(R.id.bluetooth_switch).performClick();
		StandInServers.waitUntil(() -> Device.call("GET", "8888/BT/status").getBoolean("isEnabled"), 10000);

		activity.findViewById(R.id.blu_item).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.bluetooth_list);
		// Two rows are expected after the scan, and row 1 is the recorder's Car Stereo device.
		StandInServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Car Stereo", list.getAdapter().getItem(1));

		// A wrong pin must bring the pair_fail toast before the right pin is tried on the same
		// row.
		pair(list, 1, "9999");
		waitForToast(activity.getString(R.string.pair_fail));

		pair(list, 1, "1234");
		waitForToast("蓝牙设置配对成功");

		// A paired row: the click removes the bond on the recorder.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitForToast("取消蓝牙配对成功");
		// A second RemoveBond returning -1 shows the bond is already gone on the recorder.
		assertEquals("-1", Device.call("PUT", "8888/BT/RemoveBond?device=Car+Stereo").getString("Code"));
	}

	/** The AUX player: its switch, then connect; the recorder finds BITA-BTP and pairs it with 0000. */
	@Test
	public void auxPlayerPairsAutomatically() throws Exception {
		activity.findViewById(R.id.car_blue_switch).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.link_aux).getVisibility());

		activity.findViewById(R.id.confirm_aux_link).performClick();
		waitForToast("蓝牙AUX配对成功");
		// Code 0 here, against -1 after a removed bond above, shows the AUX connect paired
		// BITA-BTP without any pin dialog.
		assertEquals("0", Device.call("PUT", "8888/BT/RemoveBond?device=BITA-BTP").getString("Code"));
	}

	/** FM on closes Bluetooth first; a frequency is set, saved and read back; 110.0 is the top. */
	@Test
	public void fmClosesBluetoothAndSetsFrequency() throws Exception {
		// Bluetooth is enabled first so the test can see turning FM on switch it off.
		activity.findViewById(R.id.bluetooth_switch).performClick();
		StandInServers.waitUntil(() -> Device.call("GET", "8888/BT/status").getBoolean("isEnabled"), 10000);

		activity.findViewById(R.id.kaola_switch).performClick();
		final View fmView = activity.findViewById(R.id.fm_view);
		StandInServers.waitUntil(() -> fmView.getVisibility() == View.VISIBLE, 10000);
		assertTrue(Device.call("GET", "8888/FM/status").getBoolean("isEnabled"));
		assertFalse(Device.call("GET", "8888/BT/status").getBoolean("isEnabled"));

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		TextView freq = (TextView) activity.findViewById(R.id.fm_value);
		// Progress 215 maps to 80.0 + 21.5 = 101.5, which is sent and stored as 1015.
		seekBar.setProgress(215);
		assertEquals("101.5", freq.getText().toString());
		activity.findViewById(R.id.confirm_fm_link).performClick();
		waitForToast("频率设置成功");
		assertEquals(1015, Device.call("GET", "8888/FM/status").getInt("freq"));
		assertEquals(1015, activity.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("frequency", 0));

		// The FM row asks the recorder for its frequency and shows it.
		seekBar.setProgress(0);
		activity.findViewById(R.id.kaola_fm).performClick();
		// Progress was reset to 0, so reaching 215 again proves the value came back from the
		// recorder.
		StandInServers.waitUntil(() -> seekBar.getProgress() == 215, 10000);

		seekBar.setProgress(300);
		activity.findViewById(R.id.fm_add).performClick();
		assertEquals(300, seekBar.getProgress());
		assertEquals("110.0", freq.getText().toString());
		// 1101 is just above the 1100 top, and the recorder refuses it with -1.
		assertEquals("-1", Device.call("PUT", "8888/FM/Frequency?frequency=1101").getString("Code"));
	}
}
