/*
 * Carries one talk channel both ways: gson fills it from a ChatService reply by the
 * @SerializedName keys, and the setters let the app change an entry in place. Gson writes the same
 * keys back, so an instance turned into JSON and read again keeps every field.
 */
package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 对讲频道: one channel as the ChatService lists it (and as the channel lists keep it offline).
 */
public class InterphoneChannel implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable after compatible field changes such as an
	 * added field.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Keys missing from the reply leave the numbers 0, the strings null and current false, since
	 * gson keeps the defaults of the no-argument constructor.
	 */
	@SerializedName("Status")
	private int status;
	@SerializedName("Message")
	private String message;
	/** 1: public channel; 2: private (with password); 3: open channel of a user. */
	@SerializedName("PublicType")
	private int publicType;
	/**
	 * The channel's id on the ChatService; InterPhoneMobileTalkManager sends it as the room to
	 * join, both to CloudChatService and to the recorder.
	 */
	@SerializedName("ChatGroupId")
	private int chatGroupId;
	/** The channel's admin. */
	@SerializedName("UserId")
	private int userId;
	@SerializedName("Title")
	private String title;
	@SerializedName("Password")
	private String password;
	@SerializedName("IconUrl")
	private String iconUrl;
	@SerializedName("Channel")
	private String channel;
	@SerializedName("Amount")
	private int amount;
	@SerializedName("SubTitle")
	private String subTitle;
	/** Whether this is the user's current channel. */
	@SerializedName("Current")
	private boolean current;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPublicType() {
		return publicType;
	}

	public void setPublicType(int publicType) {
		this.publicType = publicType;
	}

	public int getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(int chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
