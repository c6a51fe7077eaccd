package com.drarono.lecargemproj.datastructure.localdata;

import java.io.Serializable;

/**
 * A video or photo in the app's local folders: its path, the day it belongs to and its start time.
 */
public class LocalFileData implements Serializable {
	/**
	 * A fixed id keeps instances serialized earlier readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum FileStyle {
		PIC, VIDEO
	}

	private String filePath;
	/**
	 * The day the file belongs to, and its start time within it. Both are text, in whatever form
	 * the caller sets.
	 */
	private String date;
	private String startTime;
	private FileStyle fileStyle;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public FileStyle getFileStyle() {
		return fileStyle;
	}

	public void setFileStyle(FileStyle fileStyle) {
		this.fileStyle = fileStyle;
	}
}
