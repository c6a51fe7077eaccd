package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;
import com.drarono.lecargemproj.mode.BaseJsonModel;

/** UpdateAvata's reply: whether the avatar was taken, and its URLs. */
public class LoginOutResult extends BaseJsonModel {

	@SerializedName("Data")
	private ResponseData data;

	public ResponseData getData() {
		return data;
	}

	public static class ResponseData {
		/**
		 * IsSuccess is read apart from the base model's Status.
		 */
		@SerializedName("IsSuccess")
		public boolean isSuccess;

		/**
		 * This is null when the reply sends no Avatars.
		 */
		@SerializedName("Avatars")
		public String[] avatars;
	}
}
