/*
 * Shows the saved values at once. When the phone is linked to the recorder, a background thread
 * fetches fresh ones over HTTP and posts the reply's "Infos" object to a main-thread handler. The
 * handler writes every field to the "info" preferences and then shows them again from those
 * preferences, so the screen always reflects what is stored.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drarono.lecargemproj.tools.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The data plan of the recorder's SIM card: asked from the recorder while linked to it, else the
 * values of the last visit (layout activity_flow).
 */
public class FlowActivity extends Activity {
	private static final String TAG = "FlowActivity";
	/**
	 * Built when the activity object is created, so it uses the RecorderConfig.IP of that moment.
	 */
	private final String flowUrl = "http://" + RecorderConfig.IP + ":8090/device/flow";
	/**
	 * Only the message code that identifies a fetched result to mHandler.
	 */
	private final int FLOWOK = 370;
	/** Reply field and the preference that keeps it, for each value shown. */
	private static final String[] KEYS = {"ICCID", "Used", "Total", "ReadyDate", "EndDate", "Status"};
	/**
	 * Parallel to KEYS: the view at each index shows the value of the key at the same index.
	 */
	private final int[] VIEWS = {R.id.iccid_text, R.id.used_text, R.id.total_text, R.id.ready_text,
			R.id.end_date, R.id.status_text};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		showSaved();
		if (NetworkUtils.isLinkRecorder(getApplicationContext())) {
			new Thread() {
				@Override
				public void run() {
					getFlow();
				}
			}.start();
		}
	}

	private void showSaved() {
		SharedPreferences res = getSharedPreferences("info", MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			// Index 0 is stored as plain "ICCID"; the others get a prefix, so "Used" is kept as
			// "FLOW_Used". A missing or empty value is shown as "-/-".
			String value = res.getString(i == 0 ? "ICCID" : "FLOW_" + KEYS[i], "");
			((TextView) findViewById(VIEWS[i])).setText(TextUtils.isEmpty(value) ? "-/-" : value);
		}
	}

	private void getFlow() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(flowUrl).openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line is read, so the whole JSON reply must come on one line. An empty
			// reply makes the parse throw, and the catch below logs it.
			JSONObject json = new JSONObject(reader.readLine());
			reader.close();
			// Any other code leaves the saved values and the screen as they were.
			if ("1".equals(json.getString("Code"))) {
				// mHandler was created on the main thread, so the views are touched there and not
				// on this worker thread.
				mHandler.obtainMessage(FLOWOK, json.getJSONObject("Infos")).sendToTarget();
			}
		} catch (Exception e) {
			Log.d(TAG, "flow query failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FLOWOK) {
				JSONObject infos = (JSONObject) msg.obj;
				SharedPreferences.Editor editer = getSharedPreferences("info", MODE_PRIVATE).edit();
				for (int i = 0; i < KEYS.length; i++) {
					// optString yields "" for a field the reply lacks, which overwrites the old
					// value so it then shows as "-/-".
					editer.putString(i == 0 ? "ICCID" : "FLOW_" + KEYS[i], infos.optString(KEYS[i]));
				}
				// commit writes synchronously, so showSaved reads back the new values.
				editer.commit();
				showSaved();
			}
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.flow_back_icon) {
			finish();
		}
	}
}
