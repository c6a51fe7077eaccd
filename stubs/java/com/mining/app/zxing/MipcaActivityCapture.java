/*
 * Stand-in for the zxing capture activity (com.mining.app.zxing, not served): the camera scanner.
 * There is no camera here: the host side of a run or test hands it the picture the camera would see
 * (setFrame), which it decodes with zxing core; a QR code found ends the activity with RESULT_OK
 * and its text in the extra "result". Without a readable frame it waits, as a scanner does, until
 * it is left (RESULT_CANCELED).
 */
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class MipcaActivityCapture extends Activity {

	private static Bitmap frame;

	/** The picture in front of the (absent) camera; the next scan decodes it. */
	public static synchronized void setFrame(Bitmap bitmap) {
		frame = bitmap;
	}

	private static synchronized Bitmap takeFrame() {
		Bitmap f = frame;
		frame = null;
		return f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Scanning…");
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bitmap f = takeFrame();
		String text = f == null ? null : decode(f);
		if (text != null) {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	static String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		try {
			return new QRCodeReader().decode(image, hints).getText();
		} catch (Exception e) {
			// the finder-pattern search misses some clean, upright codes; read those as whole codes
			hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
			try {
				return new QRCodeReader().decode(image, hints).getText();
			} catch (Exception again) {
				return null;
			}
		}
	}
}
