package com.drarono.lecargemproj.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * A channel's QR code: "LECAR" + group id + "&**&" + Base64 title [+ "&**&" + password], the text
 * the channel lists' scanner parses.
 */
public class QrCodeUtil {

	private static final String PREFIX = "LECAR";
	private static final String SEPARATOR = "&**&";
	private static final String SHARE_URL = "http://www.sample-site.example/chatgroup/qrcode?code=";

	public static String getQrCodeContent(CreateRoomResult roomInfo) {
		InterphoneChannel channel = roomInfo.getChatgroup();
		String title = channel.getTitle() == null ? "" : channel.getTitle();
		StringBuilder sb = new StringBuilder(PREFIX).append(channel.getChatGroupId()).append(SEPARATOR);
		try {
			sb.append(Base64.encodeToString(title.getBytes("UTF-8"), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if (StringUtils.isNotEmpty(channel.getPassword())) {
			sb.append(SEPARATOR).append(channel.getPassword());
		}
		return sb.toString();
	}

	/** The QR code of the channel, black on white, or null when it can't be made. */
	public static Bitmap getBimapByChannel(CreateRoomResult roomInfo, int width, int height) {
		if (roomInfo == null || roomInfo.getChatgroup() == null) {
			return null;
		}
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(getQrCodeContent(roomInfo), BarcodeFormat.QR_CODE, width,
					height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			Slog.e("QrCodeUtil", "qr code", e);
			return null;
		}
	}

	/** The web page a shared QR code links to. */
	public static String getQrCodeShareUrl(CreateRoomResult roomInfo) {
		try {
			return SHARE_URL + URLEncoder.encode(getQrCodeContent(roomInfo), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
