package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The recorder's plain answer (Code 1 when done, with a Message).
 */
public class DeviceCommonResult {

	/**
	 * InterPhoneMobileTalkManager logs Message from the join answer without checking Code.
	 */
	@SerializedName("Code")
	private int code;
	@SerializedName("Message")
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
