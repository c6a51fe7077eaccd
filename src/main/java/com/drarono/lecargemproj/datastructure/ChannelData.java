package com.drarono.lecargemproj.datastructure;

/**
 * One tile of the music or radio grid: the channel's name and id on the recorder, and its icon
 * when idle and when playing.
 */
public class ChannelData {
	private String channelName;
	/**
	 * The channel's id on the recorder.
	 */
	private long channelId;
	/**
	 * Drawable resource ids. KaolaAdapter sets one of them as the cell background: idle or
	 * playing.
	 */
	private int channelImage;
	private int channelImageSelect;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public int getChannelImage() {
		return channelImage;
	}

	public void setChannelImage(int channelImage) {
		this.channelImage = channelImage;
	}

	public int getChannelImageSelect() {
		return channelImageSelect;
	}

	public void setChannelImageSelect(int channelImageSelect) {
		this.channelImageSelect = channelImageSelect;
	}
}
