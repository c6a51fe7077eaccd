package com.drarono.lecargemproj.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads a file as a multipart POST (part "file").
 */
public class UpLoadFileAPI {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void uploadFile(String url, File file, Context context, ResponseHandlerInterface handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// The server reads the file from the part named "file". RequestParams.put throws
		// FileNotFoundException when the file does not exist.
		params.put("file", file);
		client.post(context, url, params, handler);
	}

	/** Cancels the uploads started with this context. */
	public void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
