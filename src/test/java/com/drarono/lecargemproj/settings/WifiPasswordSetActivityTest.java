/*
 * Tests the new-password form of WifiPasswordSetActivity. submit fills both fields and presses the
 * complete button, and the recorder's stored password is read back from port 8888 through
 * Device.call. The accepting case first marks Wi-Fi as disconnected, because losing the connection
 * after the change counts as success. The refusing cases check that bad input only shows a toast
 * and leaves the recorder's password unchanged.
 */
package com.drarono.lecargemproj.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.WifiPasswordSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiPasswordSetActivityTest {

	private WifiPasswordSetActivity activity;

	@Before
	public void open() throws Exception {
		StandInServers.start();
		activity = Robolectric.buildActivity(WifiPasswordSetActivity.class).setup().get();
	}

	private void submit(String password, String confirm) {
		((EditText) activity.findViewById(R.id.new_pass_text)).setText(password);
		((EditText) activity.findViewById(R.id.new_pass_confirm)).setText(confirm);
		activity.findViewById(R.id.wifipass_complete_btn).performClick();
	}

	/** Eight digits go to the recorder; it then drops the phone from its hotspot, which reads as success. */
	@Test
	public void eightDigitsSetTheRecorderPassword() throws Exception {
		// 20000000 plus a remainder with magnitude below 9000000 always has eight digits, for
		// example 20000000 + 1234567 = 21234567. The value varies between runs, so the read-back
		// proves a new write.
		final String password = String.valueOf(20000000 + (System.nanoTime() % 9000000));
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as disconnected, as it would be once the recorder drops the phone from
		// its hotspot.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		submit(password, password);
		StandInServers.waitUntil(() -> password.equals(Device.call("GET", "8888/Wifi/Password").getString("Data")), 10000);
		final String ok = activity.getString(R.string.modify_wifi_sucess);
		StandInServers.waitUntil(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Seven digits, eight non-digits and two different entries are refused before any request. */
	@Test
	public void refusesWhatIsNotEightEqualDigits() throws Exception {
		String before = Device.call("GET", "8888/Wifi/Password").getString("Data");
		submit("1234567", "1234567");
		assertEquals(activity.getString(R.string.pwd_eight), ShadowToast.getTextOfLatestToast());
		submit("1234567a", "1234567a");
		assertEquals(activity.getString(R.string.pwd_eight), ShadowToast.getTextOfLatestToast());
		submit("12345678", "12345679");
		assertEquals(activity.getString(R.string.pwd_check_tips), ShadowToast.getTextOfLatestToast());
		// A short wait gives any request sent by mistake time to reach the recorder before the
		// read-back.
		Thread.sleep(300);
		assertEquals(before, Device.call("GET", "8888/Wifi/Password").getString("Data"));
		// Exactly three toasts are expected, one per refused submit.
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
