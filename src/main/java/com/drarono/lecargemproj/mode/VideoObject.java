/*
 * Carries one upload from start to finish: the user's title, description, category and tag, the
 * local file and its duration, then the video id, token and URL the upload service returns, and
 * the progress and total size. Each object gets its own id from a counter at construction, which
 * tells uploads apart while their other fields change.
 */
package com.drarono.lecargemproj.mode;

/**
 * One video upload: what the user entered, where the file is, what the upload service answered,
 * and how far it got. Posted on the EventBus as it changes; status 1 failed, 2 running, 3 done.
 */
public class VideoObject {
	/**
	 * Shared by all instances and read only in the constructor. It starts at 1 each time the class
	 * is loaded, so ids are unique only within one process.
	 */
	private static int nextId = 1;

	/**
	 * Final and assigned once, unlike every other instance field.
	 */
	private final int id;
	private String title;
	private String description;
	private int categoryId;
	private String tag;
	private int uploadType;
	private int videoId;
	private String uploadToken;
	private String uploadUrl;
	private int status;
	private String localPath;
	private String thumbPath;
	private int duration;
	private int progress;
	private int totalSize;
	private long time;
	private String userId;

	public VideoObject() {
		// The lock on the class makes the read and the increment one step, so two uploads created
		// on different threads do not get the same id.
		synchronized (VideoObject.class) {
			id = nextId++;
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
