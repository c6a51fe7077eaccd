/*
 * Wraps the three form POSTs of the video upload service on one AsyncHttpClient, meant to run in
 * order. creadteVideo sends the video's metadata, and uploadVideo posts the file to the address
 * the caller took from that reply. commitVideo then sends the video id and upload token, which the
 * caller must have stored on the VideoObject beforehand. Every call is tied to a context, so
 * cancel can drop all of this client's requests for that context at once.
 */
package com.drarono.lecargemproj.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.drarono.lecargemproj.mode.VideoObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The video upload service: create a video (answers the upload address, a token and the video
 * id), send the file there, then commit it.
 */
public class UploadVideoApi {
	private static final String CREATE_URL = "http://api.carvideo.example/VideoUploadService.svc/CreateVideo";
	private static final String COMMIT_URL = "http://api.carvideo.example/VideoUploadService.svc/CommitVideo";

	private final AsyncHttpClient client = new AsyncHttpClient();

	public RequestHandle creadteVideo(Context context, VideoObject video, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("title", video.getTitle());
		params.put("description", video.getDescription());
		// Numbers go as their decimal text, e.g. category 3 is sent as "3", since the form fields
		// are strings.
		params.put("categoryId", String.valueOf(video.getCategoryId()));
		params.put("tag", video.getTag());
		params.put("duration", String.valueOf(video.getDuration()));
		return client.post(context, CREATE_URL, params, handler);
	}

	public void uploadVideo(Context context, String path, String uploadUrl, ResponseHandlerInterface handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// A missing file makes this put throw FileNotFoundException, before any request is sent.
		params.put("file", new File(path));
		client.post(context, uploadUrl, params, handler);
	}

	public void commitVideo(Context context, VideoObject video, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("videoId", String.valueOf(video.getVideoId()));
		params.put("token", video.getUploadToken());
		client.post(context, COMMIT_URL, params, handler);
	}

	public void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
