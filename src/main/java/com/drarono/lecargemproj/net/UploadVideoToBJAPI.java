/*
 * Sends one form request through LeCarModelLoader that pairs the logged-in user with a video's id
 * and metadata; the listener gets the parsed Result list or an error call.
 */
package com.drarono.lecargemproj.net;

import android.content.Context;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.mode.VideoObject;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.Map;

/**
 * Records an uploaded video with the app's video service, so that it shows among the user's
 * videos.
 */
public class UploadVideoToBJAPI {
	private static final String URL = "http://api.videoapp.example/VideoService.svc/AddVideo";

	/**
	 * Kept only to reach the shared LeCarModelLoader on each call.
	 */
	private final Context context;

	public UploadVideoToBJAPI(Context context) {
		this.context = context;
	}

	public void uploadVideoToBaijie(VideoObject video, JsonModelRequest.ResponseListener<Result> listener) {
		Map<String, Object> params = ParametersUtil.getBaseParams();
		// UserStatus.USERID is read at call time, so the request goes out for whoever is logged in
		// then.
		params.put("UserID", UserStatus.USERID);
		params.put("VideoID", video.getVideoId());
		params.put("Title", video.getTitle());
		params.put("Description", video.getDescription());
		params.put("CategoryID", video.getCategoryId());
		params.put("Tag", video.getTag());
		params.put("Duration", video.getDuration());
		LeCarModelLoader.getInstance(context).addRequest(Result.class, URL, params, listener);
	}
}
