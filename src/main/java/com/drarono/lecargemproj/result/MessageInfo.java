/*
 * Holds one reply as gson reads it; the fields are set only from the JSON keys and read through
 * the getters.
 */
package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

/** One reply to a video of the user (the JSON names of datastructure.CommentMessage). */
public class MessageInfo {

	@SerializedName("PageUrl")
	private String pageurl;

	@SerializedName("UserName")
	private String username;

	/** Epoch seconds. */
	@SerializedName("CreateTime")
	private String createtime;

	@SerializedName("Content")
	private String content;

	@SerializedName("CoverImageUrl")
	private String coverimageurl;

	@SerializedName("Avatar30")
	private String avatar;

	public String getPageurl() {
		return pageurl;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Returned as text; callers must parse it into a number before using it as a time.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public String getContent() {
		return content;
	}

	public String getCoverimageurl() {
		return coverimageurl;
	}

	public String getAvatar() {
		return avatar;
	}
}
