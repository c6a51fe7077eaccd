package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * The ChatService's answer to leaving, quitting or dissolving a channel and to removing a member.
 */
public class LeaveRoomResult {

	/**
	 * One type serves all four answers, so only Status and Message can be read.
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
