package com.drarono.lecargemproj.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

/**
 * Downloads a file (a recorder video or photo, an update) into the handler's file.
 */
public class DownLoadFileAPI {

	/**
	 * Each instance has its own client, so cancel only reaches downloads started through this
	 * instance with the same context.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	public void downLoadFile(String url, Context context, FileAsyncHttpResponseHandler handler) {
		client.get(context, url, handler);
	}

	/** Cancels the downloads started with this context. */
	public void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
