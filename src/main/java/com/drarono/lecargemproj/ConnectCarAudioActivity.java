/*
 * Lets the user tune an FM frequency with a seek bar and plus/minus buttons. Seek-bar progress
 * counts tenths above 80, so progress 0 to 300 maps to 80.0 to 110.0. The buttons and the slider
 * listener both set the frequency text through computeStringValue.
 */
package com.drarono.lecargemproj;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarono.lecargemproj.widget.CustomSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConnectCarAudioActivity extends BaseActivity implements
		View.OnClickListener {
	private CustomSeekBar customSeekBar;
	private ImageButton add, subtract;
	private TextView freq;
	private Button confirm_conn;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_car_audio);
		initView();
	}

	private void initView() {
		customSeekBar = (CustomSeekBar) findViewById(R.id.seekBar);
		add = (ImageButton) findViewById(R.id.fm_add);
		subtract = (ImageButton) findViewById(R.id.fm_subtract);
		confirm_conn = (Button) findViewById(R.id.confirm_conn);
		freq = (TextView) findViewById(R.id.fm_value);
		add.setOnClickListener(this);
		subtract.setOnClickListener(this);
		customSeekBar.setOnSeekBarChangeListener(new CustomSeekBarListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fm_add:
			int progress = customSeekBar.getProgress();
			// Caps stepping at progress 300 (110.0); the subtract branch stops at 0 (80.0).
			if (progress < 300) {
				customSeekBar.setProgress(progress + 1);
				freq.setText(computeStringValue(progress + 1));
			}
			break;
		case R.id.fm_subtract:
			progress = customSeekBar.getProgress();
			if (progress > 0) {
				customSeekBar.setProgress(progress - 1);
				freq.setText(computeStringValue(progress - 1));
			}
			break;
		}
	}

	/**
	 * Example: progress 125 formats as "12.5", parses back to 12.5, and returns "92.5"; Locale.US
	 * keeps the decimal point a dot, so Float.parseFloat accepts the formatted text.
	 */
	private String computeStringValue(int progress) {
		DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		String v = decimalFormat.format((float) progress / 10);
		float x = Float.parseFloat(v);
		float y = x + 80;
		return "" + y;
	}

	private final class CustomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for slider drags and for setProgress calls, so the label follows every
			// progress change.
			freq.setText(computeStringValue(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
