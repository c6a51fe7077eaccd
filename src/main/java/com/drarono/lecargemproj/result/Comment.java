package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;
import com.drarono.lecargemproj.mode.BaseJsonModel;

/** GetVideoReplyByCondition's reply: one page of replies to the user's videos. */
public class Comment extends BaseJsonModel {

	/**
	 * This is null, not empty, when the reply carries no Data.
	 */
	@SerializedName("Data")
	private MessageInfo[] data;

	public MessageInfo[] getData() {
		return data;
	}
}
