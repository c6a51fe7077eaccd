package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel with its members, as the ChatService answers a create, join, add or detail request.
 */
public class CreateRoomResult implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Status")
	private int status;
	@SerializedName("Message")
	private String message;
	/**
	 * InterPhoneMobileTalkManager reads the channel id from here, so a room handed to it must
	 * carry ChatGroup.
	 */
	@SerializedName("ChatGroup")
	private InterphoneChannel chatgroup;
	/**
	 * The concrete ArrayList keeps the field Serializable. It is null when the reply has no
	 * UserList.
	 */
	@SerializedName("UserList")
	private ArrayList<ChatGroupUser> userList;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public InterphoneChannel getChatgroup() {
		return chatgroup;
	}

	public ArrayList<ChatGroupUser> getUserList() {
		return userList;
	}
}
