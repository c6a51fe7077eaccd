package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;
import com.drarono.lecargemproj.mode.BaseJsonModel;

/** GetVersion's reply: the newest version of the kind asked for. */
public class VersionResult extends BaseJsonModel {

	@SerializedName("Data")
	private ResponseData data;

	public ResponseData getData() {
		return data;
	}

	public static class ResponseData {
		/**
		 * Only the version code is read. Any other field of Data is ignored.
		 */
		@SerializedName("VersionCode")
		private String versionCode;

		public String getVersionCode() {
			return versionCode;
		}
	}
}
