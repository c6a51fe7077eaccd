package com.drarono.lecargemproj.constants;

import android.graphics.Bitmap;

/**
 * What ShareCenter shares: a title and text, a video link or a web link, an image, the sharing
 * user, and the kind of share (3: a channel's QR code, 5: an uploaded video).
 */
public class ShareConfig {
	public String title;
	public String content;
	public String videoUrl;
	public String user;
	public String netUrl;
	/**
	 * The bitmap is held by reference, so keeping a ShareConfig keeps the image in memory.
	 */
	public Bitmap bitmap;
	public int shareType;
}
