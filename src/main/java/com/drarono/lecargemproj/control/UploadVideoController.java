/*
 * Keeps one UploadVideoApi behind a lazily built singleton and forwards each call to it unchanged.
 * createVideo returns the library's request handle, uploadVideo passes a local file path and
 * target URL and lets FileNotFoundException escape, and commitVideo and cancel return nothing to
 * the caller.
 */
package com.drarono.lecargemproj.control;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.drarono.lecargemproj.mode.VideoObject;
import com.drarono.lecargemproj.net.UploadVideoApi;

import java.io.FileNotFoundException;

public class UploadVideoController {
	

	private UploadVideoApi videoApi;
	private UploadVideoController() {
		videoApi=new UploadVideoApi();
	}

	/**
	 * The JVM loads this nested holder only on the first getInstance call, so the instance and its
	 * UploadVideoApi are created then, once, under class-initialization locking.
	 */
	private static class UploadVideoControllerHolder {
		private static UploadVideoController instance = new UploadVideoController();
	}

	public static UploadVideoController getInstance() {
		return UploadVideoControllerHolder.instance;
	}
	
	public RequestHandle createVideo(Context c,VideoObject video,ResponseHandlerInterface handler){
		return videoApi.creadteVideo(c, video, handler);
	}
	
	public void uploadVideo(Context c,String filePath,String uploadUrl,ResponseHandlerInterface responseHandler) throws FileNotFoundException{
		videoApi.uploadVideo(c, filePath, uploadUrl,responseHandler);
	}
	
	public void commitVideo(Context c,VideoObject video,ResponseHandlerInterface handler){
		videoApi.commitVideo(c, video, handler);
	}
	
	public void cancel(Context context,boolean flag){
		videoApi.cancel(context,flag);
	}
}
