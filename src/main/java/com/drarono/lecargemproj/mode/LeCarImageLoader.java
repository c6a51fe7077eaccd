package com.drarono.lecargemproj.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: network images through Volley's ImageLoader, local pictures and
 * video thumbnails decoded off the main thread; all of them kept in one memory LruCache.
 * The default image shows while loading (and for an empty URL), the error image when loading
 * fails.
 */
public class LeCarImageLoader {

	private static LeCarImageLoader instance;

	private final ImageLoader imageLoader;
	private final LruCache<String, Bitmap> cache;
	/**
	 * One thread decodes local images, one at a time, in the order asked.
	 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** What each view was last asked to show, so a late decode doesn't overwrite a newer one. */
	private final Map<ImageView, String> shown = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private int defaultImgId;
	private int errorImgId;

	private LeCarImageLoader(Context context) {
		// Capacity in KB: an eighth of the heap limit. For example, a 256 MB limit gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB to match the capacity's unit.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		// The application context keeps this singleton from holding an Activity.
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Only the first caller's context is used; later ones are ignored.
	 */
	public static synchronized LeCarImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LeCarImageLoader(context);
		}
		return instance;
	}

	/**
	 * Applies to later loads by every user of the shared loader.
	 */
	public void setDefaultAndErrorImgId(int defaultImgId, int errorImgId) {
		this.defaultImgId = defaultImgId;
		this.errorImgId = errorImgId;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, defaultImgId, errorImgId);
	}

	/** With showDefaults false, neither the default nor the error image is shown. */
	public void loadImage(String url, ImageView imageView, boolean showDefaults) {
		// 0 tells Volley's listener to set no image.
		loadImage(url, imageView, showDefaults ? defaultImgId : 0, showDefaults ? errorImgId : 0);
	}

	public void loadImage(String url, ImageView imageView, int defaultImgId, int errorImgId) {
		loadImage(url, imageView, ImageLoader.getImageListener(imageView, defaultImgId, errorImgId));
	}

	public void loadImage(String url, ImageView imageView, ImageLoader.ImageListener listener) {
		// Recorded before the empty check, so a pending local decode for this view cannot
		// overwrite the error image.
		shown.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			listener.onErrorResponse(new VolleyError("no image url"));
			return;
		}
		imageLoader.get(url, listener);
	}

	/** A picture file, scaled down to about width x height. */
	public void loadLocalPicImage(final String path, ImageView imageView, final int width, final int height) {
		// The key holds the kind and size, so one file cached at two sizes keeps two entries,
		// apart from URL keys.
		loadLocal("pic:" + width + "x" + height + ":" + path, imageView, new Decoder() {
			@Override
			public Bitmap decode() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles while half the picture still covers the target in both sides. For
				// example, 4000x3000 at 500x500 gives sample 4 and a 1000x750 bitmap, since 8
				// would leave 375 rows.
				while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, options);
			}
		});
	}

	/** The first frame of a video file, width x height. */
	public void loadVideoThumbImage(final String path, ImageView imageView, final int width, final int height) {
		loadLocal("video:" + width + "x" + height + ":" + path, imageView, new Decoder() {
			@Override
			public Bitmap decode() {
				Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				// The full frame is recycled once the thumbnail is made; it is not used after
				// this.
				return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		});
	}

	private interface Decoder {
		Bitmap decode();
	}

	private void loadLocal(final String key, final ImageView imageView, final Decoder decoder) {
		Bitmap cached = cache.get(key);
		shown.put(imageView, key);
		// A cached hit is set at once, without the default image showing first.
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultImgId != 0) {
			imageView.setImageResource(defaultImgId);
		}
		this.decoder.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decoder.decode();
				} catch (RuntimeException e) {
					// an unreadable file shows the error image
				}
				if (bitmap != null) {
					// Only successful decodes are cached, so a failed file is tried again on its
					// next load.
					cache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				// Views are touched only on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(shown.get(imageView))) {
							return; // the view shows another item now
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (errorImgId != 0) {
							imageView.setImageResource(errorImgId);
						}
					}
				});
			}
		});
	}
}
