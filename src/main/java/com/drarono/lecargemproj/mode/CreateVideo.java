package com.drarono.lecargemproj.mode;

import com.google.gson.annotations.SerializedName;

/**
 * The upload service's answer to creating a video: where to send the file, the token, the id.
 */
public class CreateVideo extends BaseJsonModel {
	@SerializedName("Data")
	private CreateVideoJson data;

	public CreateVideoJson getData() {
		return data;
	}

	public static class CreateVideoJson {
		/**
		 * No SerializedName here, so the JSON keys must be exactly uploadurl, token and videoId.
		 */
		private String uploadurl;
		private String token;
		private int videoId;

		public String getUploadurl() {
			return uploadurl;
		}

		public String getToken() {
			return token;
		}

		public int getVideoId() {
			return videoId;
		}
	}
}
