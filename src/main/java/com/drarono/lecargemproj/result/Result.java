package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the user service (register, validate mobile, forget/change password, bind user)
 * and of the plain "done or not" calls: Status, Message and, for the user service, Data.
 */
public class Result {

	@SerializedName("Status")
	private int status;

	@SerializedName("Message")
	private String message;

	/**
	 * Null for the plain calls that send no Data.
	 */
	@SerializedName("Data")
	public ResponseData responseData;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ResponseData getData() {
		return responseData;
	}

	/**
	 * Which of validateMsg, userInfo and data gets filled depends on the call. The others stay
	 * null.
	 */
	public static class ResponseData {
		@SerializedName("IsSuccess")
		public boolean isSuccess;

		@SerializedName("ValidateMsg")
		public ValidateMsg validateMsg;

		@SerializedName("UserInfo")
		public UserInfo userInfo;

		/**
		 * Data is nested inside Data: the mobile lookup puts the user id one level down.
		 */
		@SerializedName("Data")
		private UserData data;

		public UserData getData() {
			return data;
		}
	}

	/** Why a mobile number or a registration was refused, e.g. Mobile "mobileexists". */
	public static class ValidateMsg {
		@SerializedName("Mobile")
		private String mobile;

		@SerializedName("UserName")
		private String userName;

		@SerializedName("CreateStatus")
		private String createStatus;

		public String getMobile() {
			return mobile;
		}

		public String getUserName() {
			return userName;
		}

		public String getCreateStatus() {
			return createStatus;
		}
	}

	/** The user a registration created. */
	public static class UserInfo {
		@SerializedName("UserId")
		public int userid;

		@SerializedName("UserName")
		public String userName;

		@SerializedName("Ticket")
		public String ticket;

		@SerializedName("Avatar")
		public String[] avatar;
	}

	/** The user a mobile number belongs to. */
	public static class UserData {
		@SerializedName("UserId")
		public int userid;
	}
}
