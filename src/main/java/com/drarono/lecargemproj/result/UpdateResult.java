package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the version lookup: Status and one entry per version (the app's and the
 * recorder's), each with its type, version code and download URL.
 */
public class UpdateResult {

	@SerializedName("Status")
	private int status;

	@SerializedName("Message")
	private String message;

	/**
	 * Null when the reply has no Data. Pick entries by VersionType.
	 */
	@SerializedName("Data")
	private ResponseData[] data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ResponseData[] getData() {
		return data;
	}

	public static class ResponseData {
		@SerializedName("VersionType")
		private int versionType;

		/**
		 * VersionCode is a string. Comparing two as text orders "10" before "9".
		 */
		@SerializedName("VersionCode")
		private String versionCode;

		@SerializedName("DownloadUrl")
		private String downloadUrl;

		public int getVersionType() {
			return versionType;
		}

		public String getVersionCode() {
			return versionCode;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}
}
