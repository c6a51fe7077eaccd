package com.drarono.lecargemproj.datastructure;

/**
 * One file in a recorder file list: its name, time, type (1 photo, 2 video), lock flag and size.
 */
public class RecorderVideo {
	private String name;
	/**
	 * The file's time, kept as the text the recorder sends.
	 */
	private String data;
	private int type;
	private int lock;
	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
