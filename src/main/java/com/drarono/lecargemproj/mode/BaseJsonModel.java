package com.drarono.lecargemproj.mode;

import com.google.gson.annotations.SerializedName;

/**
 * The common head of the backend's JSON replies: Code and Status.
 */
public class BaseJsonModel {

	/**
	 * Gson fills these by their JSON names. Absent keys leave 0 or null.
	 */
	@SerializedName("Code")
	private int code;

	@SerializedName("Status")
	private int status;

	@SerializedName("Message")
	private String message;

	public int getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
