package com.drarono.lecargemproj.result;

/**
 * The backend's answer to RecorderService.svc/UnbundlingRecorderUser; Status 1 is success.
 */
public class UnbindResult {

	/**
	 * There is no SerializedName, so gson matches the field name. It must stay exactly "Status".
	 */
	private int Status;

	public int getStatus() {
		return Status;
	}
}
