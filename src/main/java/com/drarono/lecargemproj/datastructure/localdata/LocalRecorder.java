/*
 * Groups local file records under one day string; the list is stored and returned by reference, so
 * callers share it, and it is null until setFiles is called.
 */
package com.drarono.lecargemproj.datastructure.localdata;

import java.util.List;

public class LocalRecorder {
	private String mDayTime;
	private List<LocalFileData> mLocalFiles;

	public String getDayTime() {
		return mDayTime;
	}

	public void setDayTime(String mCurrentTime) {
		this.mDayTime = mCurrentTime;
	}

	public List<LocalFileData> getFiles() {
		return mLocalFiles;
	}

	public void setFiles(List<LocalFileData> mFiles) {
		this.mLocalFiles = mFiles;
	}

}
