/*
 * Describes one uploaded video and turns a server response into a list of them. parseJsonArray
 * reads a top-level Status, then walks the Data array, building a new instance per element through
 * its setters and reformatting the numeric CreateTime into a day string via longToDate. The
 * SerializedName keys serve Gson mapping, while parseJsonArray reads keys by hand with org.json.
 * The @Parcelable annotation marks the class for the pg Parcelable library, and dataIsArray
 * reports true to the IData base.
 */
package com.drarono.lecargemproj.datastructure;

import com.baoyz.pg.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.drarono.lecargemproj.request.IData;
import com.drarono.lecargemproj.tools.Slog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Parcelable
public class FoundUpVideoData extends IData<FoundUpVideoData> {
	private static final String TAG = "FoundUpVideoData";

	/**
	 * Passes its own class token up to IData; parseJsonArray uses this constructor for every
	 * element it builds.
	 */
	public FoundUpVideoData() {
		super(FoundUpVideoData.class);
	}

	@SerializedName("VideoId")
	private int videoId;
	@SerializedName("VideoId")
	private String description;
	@SerializedName("UserId")
	private int userId;
	@SerializedName("Trajectory")
	private String traJectory;
	@SerializedName("TrajectoryName")
	private String traJectoryName;
	@SerializedName("VideoType")
	private String videoType;
	@SerializedName("Title")
	private String videoTitle;
	@SerializedName("TagName")
	private String tagName;
	@SerializedName("PlayerType")
	private int playerType;
	@SerializedName("CoverImageUrl")
	private String coverImageUrl;
	@SerializedName("Duration")
	private int duration;
	@SerializedName("FavoriteCount")
	private int favoriteCount;
	@SerializedName("InformCount")
	private int informCount;
	@SerializedName("PlayCount")
	private int playCount;
	@SerializedName("SuportCount")
	private int suportCount;
	@SerializedName("ReplyCount")
	private int replyCount;
	@SerializedName("Status")
	private int status;
	@SerializedName("StatusName")
	private String statusName;
	@SerializedName("UniqueId")
	private String uniqueId;
	@SerializedName("VideoDate")
	private String videoDate;
	@SerializedName("CreateTime")
	private String createTime;
	@SerializedName("PageUrl")
	private String pageUrl;
	@SerializedName("RepayUrl")
	private String repayUrl;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTraJectory() {
		return traJectory;
	}

	public void setTraJectory(String traJectory) {
		this.traJectory = traJectory;
	}

	public String getTraJectoryName() {
		return traJectoryName;
	}

	public void setTraJectoryName(String traJectoryName) {
		this.traJectoryName = traJectoryName;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getPlayerType() {
		return playerType;
	}

	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getInformCount() {
		return informCount;
	}

	public void setInformCount(int informCount) {
		this.informCount = informCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getSuportCount() {
		return suportCount;
	}

	public void setSuportCount(int suportCount) {
		this.suportCount = suportCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Overrides IData's status accessors so they read and write this class's own status field,
	 * which parseJsonArray fills from each element's Status key.
	 */
	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getVideoDate() {
		return videoDate;
	}

	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getRepayUrl() {
		return repayUrl;
	}

	public void setRepayUrl(String repayUrl) {
		this.repayUrl = repayUrl;
	}

	private class JsonObject implements Serializable {
		private int pageSize, pageIndex;
		private List<FoundUpVideoData> Data;
	}

	@Override
	public List<FoundUpVideoData> parseJsonArray(JSONObject json) {
		// The list is returned in Data order. If the top-level Status is not 1, it comes back
		// empty. A JSONException from any missing or mistyped key stops the loop, so earlier
		// elements stay: if the third element lacks "Title", two items are returned.
		List<FoundUpVideoData> mVideos = new ArrayList<FoundUpVideoData>();
		try {
			// getInt throws JSONException when Status is absent or not numeric, which lands in the
			// catch and returns the still-empty list.
			int mFlag = json.getInt("Status");
			if (mFlag == 1) {
				JSONArray mJArray = json.getJSONArray("Data");
				Slog.i(TAG, "ZC 检测我的分享视频数据结构：" + mJArray, new Object[0]);
				for (int i = 0; i < mJArray.length(); i++) {
					// The cast is not inside the JSONException handler's reach for type errors: a
					// non-object element throws ClassCastException, which propagates to the
					// caller.
					JSONObject temp = (JSONObject) mJArray.get(i);
					String CoverImageUrl = temp.getString("CoverImageUrl");
					// Description is taken from the "Description" key here, independent of the
					// field's SerializedName.
					String Description = temp.getString("Description");
					int FavoriteCount = temp.getInt("FavoriteCount");
					int InformCount = temp.getInt("InformCount");
					// CreateTime must be a number, read as epoch milliseconds; the stored
					// createTime is its yyyy-MM-dd form, not the raw value.
					long CreateTime = temp.getLong("CreateTime");
					String modifyTime = longToDate(CreateTime);
					FoundUpVideoData pa = new FoundUpVideoData();
					pa.setPageUrl(temp.getString("PageUrl"));
					pa.setPlayCount(temp.getInt("PlayCount"));
					pa.setDescription(Description);
					pa.setReplyCount(temp.getInt("ReplyCount"));
					pa.setVideoId(temp.getInt("VideoId"));
					pa.setSuportCount(temp.getInt("SuportCount"));
					pa.setCoverImageUrl(CoverImageUrl);
					pa.setUserId(temp.getInt("UserId"));
					pa.setUniqueId(temp.getString("UniqueId"));
					pa.setVideoDate(temp.getString("VideoDate"));
					pa.setInformCount(InformCount);
					pa.setVideoTitle(temp.getString("Title"));
					pa.setTagName(temp.getString("TagName"));
					// Each element's own Status fills the item's status field; the top-level
					// Status only gates whether Data is read at all.
					pa.setStatus(temp.getInt("Status"));
					pa.setRepayUrl(temp.getString("RepayUrl"));
					pa.setFavoriteCount(FavoriteCount);
					pa.setDuration(temp.getInt("Duration"));
					pa.setCreateTime(modifyTime);
					pa.setPlayerType(temp.getInt("PlayerType"));
					pa.setStatusName(temp.getString("StatusName"));
					pa.setTraJectoryName(temp.getString("TrajectoryName"));
					pa.setTraJectory(temp.getString("Trajectory"));
					mVideos.add(pa);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mVideos;
	}

	/**
	 * Builds a fresh SimpleDateFormat on each call using the device's default time zone and
	 * locale. With UTC, 0 gives "1970-01-01" and 86400000 gives "1970-01-02"; in a zone behind
	 * UTC, 0 gives "1969-12-31".
	 */
	private String longToDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return format.format(date);
	}

	@Override
	public boolean dataIsArray() {
		return true;
	}
}
