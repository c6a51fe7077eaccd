package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Avatar pictures: decoding a picked image at a bounded size, compressing it, rounding it for
 * display and encoding it as base64 for upload.
 */
public class BitmapUtil {

	/** Largest JPEG, in bytes, that compressImage leaves. */
	private static final int MAX_BYTES = 100 * 1024;

	/** The bitmap cut to a circle (the avatar look). */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		// The circle's diameter is the shorter side, and the longer side is cropped evenly. For
		// example, 400x300 gives a 300 circle taken from x 50 to 350.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first, then SRC_IN, so the bitmap lands only on the circle's pixels.
		// Reversing the order would leave a square.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** Decodes the image at uri, sampled down so that it is not much larger than width x height. */
	public static Bitmap getBitmapByStream(Context context, Uri uri, int width, int height)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. decode returns null and fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers width x height. For example,
		// 4000x3000 for 500x500 gives 4 (1000x750), since 8 would give a height of 375. A source
		// smaller than the target keeps 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options turn inJustDecodeBounds off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + uri);
		}
		return bitmap;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		// Each pass opens the stream again, since the bounds pass consumes it. openInputStream
		// throws FileNotFoundException for a uri it cannot open.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Slog.e("BitmapUtil", e.getMessage(), e);
			}
		}
	}

	/** The bitmap as a JPEG of at most MAX_BYTES (lowering the quality), decoded again. */
	public static Bitmap compressImage(Bitmap image) {
		byte[] bytes = jpeg(image, 100);
		// Tries 100, then 90 down to 20 in steps of ten. The quality-20 bytes are kept whatever
		// their size.
		for (int quality = 90; bytes.length > MAX_BYTES && quality > 10; quality -= 10) {
			bytes = jpeg(image, quality);
		}
		// Decoding again keeps the JPEG's loss but the same pixel size. The saving is in the
		// bytes, not in the bitmap's memory.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The bitmap as a base64 JPEG, the form the backend takes for FileData. */
	public static String convertBitmapToString(Bitmap bitmap) {
		// NO_WRAP keeps the string on one line, without the newlines the default flags add every
		// 76 characters.
		return Base64.encodeToString(jpeg(bitmap, 100), Base64.NO_WRAP);
	}

	private static byte[] jpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
