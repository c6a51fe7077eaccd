/*
 * Pairs an upload time string with a list of CloudPic entries; getters return the stored list
 * itself and setters keep any reference given, null included.
 */
package com.drarono.lecargemproj.datastructure;

import com.drarono.lecargemproj.result.CloudPic;

import java.util.List;

public class CloudDate {
	
	private String mUpTime;//当前返回的时间
	private List<CloudPic> mUpFiles;
	
	
	public String getUpTime() {
		return mUpTime;
	}
	public void setUpTime(String mCurrentTime) {
		this.mUpTime = mCurrentTime;
	}
	public List<CloudPic> getFiles() {
		return mUpFiles;
	}
	public void setFiles(List<CloudPic> mFiles) {
		this.mUpFiles = mFiles;
	}

}
