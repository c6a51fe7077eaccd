package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The recorder's answer to GET :8888/UserID: Code 0 with the bound user's id, -1 when unbound.
 */
public class DeviceBindResult {

	@SerializedName("Code")
	private int code;
	/**
	 * Data is a bare number here, the bound user's id. It only has meaning when Code is 0.
	 */
	@SerializedName("Data")
	private int userId;

	public int getCode() {
		return code;
	}

	public int getUserId() {
		return userId;
	}
}
