/*
 * Carries one comment record as Gson maps it from JSON. Each annotated field takes its value from
 * the capitalized key named in SerializedName, for example "Avatar30" fills smallphoto and
 * "UserName" fills nickname, so renaming a field does not change which key feeds it. Fields are
 * public and also exposed through plain getters and setters that add no checks.
 */
package com.drarono.lecargemproj.datastructure;

import com.google.gson.annotations.SerializedName;

public class CommentMessage {
	@SerializedName("Avatar30")
	public String smallphoto;// 头像

	@SerializedName("Content")
	public String content;// 评论内容

	@SerializedName("CoverImageUrl")
	public String videoImageUrl;// 视频图片

	@SerializedName("CreateTime")
	public String createTime;// 创建时间

	@SerializedName("PageUrl")
	public String pageurl;// 视频地址

	@SerializedName("ReplyId")
	public int replyid;// 回复id

	/**
	 * Gson fills this int from "SupportCount"; a missing key leaves the default 0.
	 */
	@SerializedName("SupportCount")
	public int supportcount;// 是喜欢的数量

	@SerializedName("UserId")
	public int userid;// 用户ID

	@SerializedName("UserName")
	public String nickname;// 用户名

	@SerializedName("VideoId")
	public int videoid;// 视频id

	/**
	 * Has no SerializedName, so Gson matches the JSON key "commentType" exactly as the field is
	 * named; when absent it stays null unless set later.
	 */
	public String commentType;

	public String getSmallphoto() {
		return smallphoto;
	}

	public void setSmallphoto(String smallphoto) {
		this.smallphoto = smallphoto;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVideoImageUrl() {
		return videoImageUrl;
	}

	public void setVideoImageUrl(String videoImageUrl) {
		this.videoImageUrl = videoImageUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPageurl() {
		return pageurl;
	}

	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public int getSupportcount() {
		return supportcount;
	}

	public void setSupportcount(int supportcount) {
		this.supportcount = supportcount;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

}
