/*
 * Holds one cloud album picture as gson reads it from a reply: the four fields are filled from
 * their JSON keys and exposed read-only, with no setters.
 */
package com.drarono.lecargemproj.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture in the user's cloud album; the title is {@code <name>_<yyyyMMdd>_<HHmmss>}.
 */
public class CloudPic implements Serializable {

	@SerializedName("ImageId")
	private int imageId;
	@SerializedName("UserId")
	private int userId;
	@SerializedName("Title")
	private String title;
	@SerializedName("ImageUrl")
	private String imageUrl;

	public int getImageId() {
		return imageId;
	}

	public int getUserId() {
		return userId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
