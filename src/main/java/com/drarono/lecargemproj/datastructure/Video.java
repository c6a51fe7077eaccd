/*
 * Holds one video's catalogue data, including pictures, stream URLs, fee flags, credits and
 * counts, as mutable fields behind getters and setters. Its only logic is in getScore, which
 * stores the score as raw text and rounds it to one decimal place each time it is read. Two fields
 * have two accessor pairs: mobileVCount through getVcount/setVcount and
 * getMobileVCount/setMobileVCount, and lastTitle through getLastestTitle/setLastestTitle and
 * getLastTitle/setLastTitle. A write through either pair changes what both pairs read.
 */
package com.drarono.lecargemproj.datastructure;

import java.math.BigDecimal;

public class Video {
	private String id;
	private String des;
	/**
	 * Numeric length, kept apart from the text videoLength field; nothing here converts one into
	 * the other.
	 */
	private long timeLength;
	private String keyword;
	private String upTime;
	private String categoryId;
	private String categoryName;
	private String source;
	/**
	 * Stored exactly as set, so a malformed value is only detected when getScore parses it.
	 */
	private String score;
	private String bigPic;
	private String secLevelCateCode;
	private String smallPic;
	private String topicId;
	private String typeName;
	private int type;
	private String ipadNot;
	private String subjectId;
	private String subjectTitle;
	private String detailSubjectTitle;
	private String area;//地区
	private int commentNum;//评论数
	private String direct;// 导演
	private String majorActor;// 主演
	/**
	 * A text count, separate from the int mobileVCount; setting one does not update the other.
	 */
	private String playNum;// 播放数量
	private String time;
	/**
	 * Shared by getVcount/setVcount and getMobileVCount/setMobileVCount.
	 */
	private int mobileVCount;//播放量
	private long playId;
	private int tvIsFee;
	private long fileSize;
	private String url;
	private String highUrl;
	private String lowUrl;
	private int isvd;
	private int feeMonth;// 是否收费
	private int tvIsFeeMonth;// 部分收费
	private int noFeePlayTime;// 免费时间
	private int vTV_IS_DOWNLOAD;// 下载
	private int vIP_LIMIT;
	private int tvYear;
	private String horBigPic;//海报
	private String horSmallPic;
	private String verBigPic;//海报 
	private String verSmallPic;
	private String videoLength;
	private int total;//总数
	/**
	 * Shared by getLastestTitle/setLastestTitle and getLastTitle/setLastTitle.
	 */
	private String lastTitle;
	private String mobileUrl;
	
	public int getFeeMonth() {
		return feeMonth;
	}

	public void setFeeMonth(int feeMonth) {
		this.feeMonth = feeMonth;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getSecLevelCateCode() {
		return secLevelCateCode;
	}

	public void setSecLevelCateCode(String secLevelCateCode) {
		this.secLevelCateCode = secLevelCateCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIpadNot() {
		return ipadNot;
	}

	public void setIpadNot(String ipadNot) {
		this.ipadNot = ipadNot;
	}

	public int getTvIsFee() {
		return tvIsFee;
	}

	public void setTvIsFee(int tvIsFee) {
		this.tvIsFee = tvIsFee;
	}

	/**
	 * Writes the same field as setLastTitle, so the two setters overwrite each other.
	 */
	public void setLastestTitle(String title){
		this.lastTitle = title;
	}
	
	public String getLastestTitle(){
		return this.lastTitle;
	}
	

	public void setCommentNum(int num){
		this.commentNum = num;
	}
	
	public int getCommentNum(){
		return this.commentNum;
	}
	
	public String getVerBigPic() {
		return verBigPic;
	}

	public void setVerBigPic(String verBigPic) {
		this.verBigPic = verBigPic;
	}
	
	public String getVerSmallPic() {
		return verSmallPic;
	}

	public void setVerSmallPic(String verSmallPic) {
		this.verSmallPic = verSmallPic;
	}

	public int getTvYear() {
		return tvYear;
	}

	public void setTvYear(int tvYear) {
		this.tvYear = tvYear;
	}

	public String getPlayNum() {
		return playNum;
	}

	public void setPlayNum(String playNum) {
		this.playNum = playNum;
	}
	

	public String getHorBigPic() {
		return horBigPic;
	}

	public void setHorBigPic(String horBigPic) {
		this.horBigPic = horBigPic;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns null for a null or empty score; otherwise it parses the text, rounds it half-up to
	 * one decimal and turns it back into text. For example, "8.25" becomes "8.3" and "7" becomes
	 * "7.0". Text that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	public String getScore() {
		if(score!= null && score.length() > 0){
			double s = Double.parseDouble(score);
			// The BigDecimal takes the exact binary value of the double, not the original text. So
			// "0.15", whose double is slightly below 0.15, rounds to 0.1 rather than 0.2.
			BigDecimal   bd   =   new   BigDecimal(s); 
			s = bd.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();
			// String.valueOf on a double always shows at least one decimal digit, which is why
			// whole scores come back as "7.0".
			return String.valueOf(s);
		}
		// Unset and empty scores both come back as null, never as an empty string.
		return null;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public String getMajorActor() {
		return majorActor;
	}

	public void setMajorActor(String majorActor) {
		this.majorActor = majorActor;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Reads mobileVCount, the same value getMobileVCount returns.
	 */
	public int getVcount() {
		return mobileVCount;
	}

	/**
	 * Overwrites mobileVCount, the same field setMobileVCount writes.
	 */
	public void setVcount(int vcount) {
		this.mobileVCount = vcount;
	}


	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}
	
	public String getSubjectTitle() {
		return subjectTitle;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getHorSmallPic() {
		return horSmallPic;
	}

	public void setHorSmallPic(String horSmallPic) {
		this.horSmallPic = horSmallPic;
	}

	public int getMobileVCount() {
		return mobileVCount;
	}

	public void setMobileVCount(int mobileVCount) {
		this.mobileVCount = mobileVCount;
	}

	public String getLastTitle() {
		return lastTitle;
	}

	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public int getIsvd() {
		return isvd;
	}

	public void setIsvd(int isvd) {
		this.isvd = isvd;
	}

	public long getPlayId() {
		return playId;
	}

	public void setPlayId(long playId) {
		this.playId = playId;
	}

	public String getDetailSubjectTitle() {
		return detailSubjectTitle;
	}

	public void setDetailSubjectTitle(String detailSubjectTitle) {
		this.detailSubjectTitle = detailSubjectTitle;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHighUrl() {
		return highUrl;
	}

	public void setHighUrl(String highUrl) {
		this.highUrl = highUrl;
	}

	public String getLowUrl() {
		return lowUrl;
	}

	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}

	public int getvIP_LIMIT() {
		return vIP_LIMIT;
	}

	public void setvIP_LIMIT(int vIP_LIMIT) {
		this.vIP_LIMIT = vIP_LIMIT;
	}

	public int getvTV_IS_DOWNLOAD() {
		return vTV_IS_DOWNLOAD;
	}

	public void setvTV_IS_DOWNLOAD(int vTV_IS_DOWNLOAD) {
		this.vTV_IS_DOWNLOAD = vTV_IS_DOWNLOAD;
	}

	public int getNoFeePlayTime() {
		return noFeePlayTime;
	}

	public void setNoFeePlayTime(int noFeePlayTime) {
		this.noFeePlayTime = noFeePlayTime;
	}

	public int getTvIsFeeMonth() {
		return tvIsFeeMonth;
	}

	public void setTvIsFeeMonth(int tvIsFeeMonth) {
		this.tvIsFeeMonth = tvIsFeeMonth;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
