package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/**
 * A chat room member of the member grid; the last entry of a list may stand for the delete button
 * (isDel).
 */
public class User {

	@SerializedName("UserId")
	private int userId;
	@SerializedName("UserName")
	private String userName;
	@SerializedName("Avatar")
	private String avatar;
	/**
	 * These are matched by their field names and are never set from JSON keys such as UserId. They
	 * stay false unless the JSON has those exact names. isDel has no setter here.
	 */
	private boolean isDel;
	private boolean isDeleteAble;

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean isDel() {
		return isDel;
	}

	public boolean isDeleteAble() {
		return isDeleteAble;
	}

	public void setIsDeleteAble(boolean isDeleteAble) {
		this.isDeleteAble = isDeleteAble;
	}
}
