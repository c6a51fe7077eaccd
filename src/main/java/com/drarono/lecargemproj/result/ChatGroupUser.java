package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user of the ChatService: a member of a channel, or a user found by a search.
 */
public class ChatGroupUser implements Serializable {
	/**
	 * Serializable because CreateRoomResult, which is itself Serializable, holds a list of these.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("Status")
	private int status;
	@SerializedName("Message")
	private String message;
	/**
	 * A field missing from the reply keeps gson's default: 0 for ids, null for names and URLs.
	 */
	@SerializedName("UserId")
	private int userid;
	@SerializedName("UserName")
	private String userName;
	@SerializedName("Avatar120")
	private String avatar120;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public int getUserid() {
		return userid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar120() {
		return avatar120;
	}
}
