/*
 * Pairs a current-time string with a list of RecorderVideo entries; getters return the stored list
 * reference and setters accept any value, null included.
 */
package com.drarono.lecargemproj.datastructure;

import java.util.List;

public class TimeRecorder {
	private String mCurrentTime;
	private List<RecorderVideo> mVideos;
	public String getmCurrentTime() {
		return mCurrentTime;
	}
	public void setmCurrentTime(String mCurrentTime) {
		this.mCurrentTime = mCurrentTime;
	}
	public List<RecorderVideo> getmVideos() {
		return mVideos;
	}
	public void setmVideos(List<RecorderVideo> mVideos) {
		this.mVideos = mVideos;
	}
}
