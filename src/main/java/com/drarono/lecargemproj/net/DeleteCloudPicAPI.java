/*
 * Sends one POST through the shared LeCarModelLoader, carrying the user fields from ParametersUtil
 * plus the picture's ImageId; the reply is parsed into a Result for the caller's listener.
 */
package com.drarono.lecargemproj.net;

import android.content.Context;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CloudPic;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.util.Map;

/**
 * Deletes a picture from the user's cloud album.
 */
public class DeleteCloudPicAPI {

	private static final String URL = "http://api.carapp.example/ImageService.svc/DeleteImage";
	private final Context mContext;

	public DeleteCloudPicAPI(Context context) {
		mContext = context;
	}

	public void deletePic(CloudPic pic, JsonModelRequest.ResponseListener<Result> listener) {
		Map<String, Object> params = ParametersUtil.getUserInfo();
		// The picture is read only for its ImageId; a null pic fails here, before any request is
		// sent.
		params.put("ImageId", pic.getImageId());
		LeCarModelLoader.getInstance(mContext).addRequest(Result.class, URL, params, listener);
	}
}
