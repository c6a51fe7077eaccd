package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of binding a recorder to the user: Status 1 when bound.
 */
public class BindResult {

	/**
	 * Gson fills these by their JSON names. A missing Status stays 0, which does not mean bound.
	 */
	@SerializedName("Status")
	private int status;

	@SerializedName("Message")
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
