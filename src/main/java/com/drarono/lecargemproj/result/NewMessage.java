package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;
import com.drarono.lecargemproj.mode.BaseJsonModel;

/** GetVideoReplyAmountByCondition's reply: how many replies the user has not seen yet. */
public class NewMessage extends BaseJsonModel {

	/**
	 * Data is a bare count here. It is also 0 when the reply omits it.
	 */
	@SerializedName("Data")
	private int coNumbers;

	public int getCoNumbers() {
		return coNumbers;
	}
}
