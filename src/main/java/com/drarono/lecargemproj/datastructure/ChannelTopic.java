/*
 * Models one channel topic: public fields carry its id, name, cover URL, column type, layout and
 * jump code, with int constants naming the accepted codes, alongside a list of Video items and
 * private time and location strings. Two topics are compared field by field through
 * equals(ChannelTopic), which hands the list check to equalForSearchVideos. release empties and
 * drops that list. Fields are set directly or through setters, with no validation or
 * synchronization.
 */
package com.drarono.lecargemproj.datastructure;

import java.util.List;

/**
 * 一个专题的实体
 */
public class ChannelTopic {
	/**
	 * 专题没有跳转
	 */
	public static final int NO_JUMP_TYPE = 0;
	/**
	 * 专题跳转到推荐专题页
	 */
	public static final int JUMP_TYPE_RECOMMEND_TOPIC = -1;
	/**
	 * 专题类型:焦点
	 */
	public static final int TOPIC_TYPE_FOCUS = 1;
	/**
	 * 专题类型:活动
	 */
	public static final int TOPIC_TYPE_ACTIVITY = 2;
	/**
	 * 专题类型:普通
	 */
	public static final int TOPIC_TYPE_NORMAL = 3;
	/**
	 * 专题类型:精选
	 */
	public static final int TOPIC_TYPE_CHOICE = 4;

	/**
	 * 专题类别：横向列表
	 */
	public static final int SHOW_TYPE_HOR_LIST = 3;
	/**
	 * 专题类别：纵向列表
	 */
	public static final int SHOW_TYPE_VER_LIST = 4;
	/**
	 * 专题类别：横向列表 推荐专题
	 */
	public static final int SHOW_TYPE_RECOMMOND_TOPIC_HOR = 5;

	/** 专题id */
	public int columnId;
	/** 专题名称 */
	public String name;
	/** 专题封面 */
	public String video_url;
	/**
	 * 专题类别: 3 横向列表 4 纵向列表
	 */
	public int columnType;
	/**
	 * 专题类型 1 焦点 2 活动 3 普通 4 精选
	 */
	public int layout;

	/**
	 * 标识是否是从推荐专题来的
	 */
	private boolean isFromRecommondTopic = false;// 默认不是从推荐的专题来的

	/**
	 * <li/>-1 跳转到推荐专题页
	 * <li/>0 不跳转
	 * <li/>>0 跳转到对应的专题
	 */
	public int jumpCateCode;

	/*
	 * 以下2个字段是首页焦点图用来刷新UI用的
	 */
	public int index;// 标示有几个焦点图
	public int mCurrentX;// 标示viewpager手指操作时所滑动的距离

	public List<Video> searchVideos;

	public int maxCount;

	public boolean isFromRecommondTopic() {
		return isFromRecommondTopic;
	}

	public void setFromRecommondTopic(boolean isFromRecommondTopic) {
		this.isFromRecommondTopic = isFromRecommondTopic;
	}

	public void setSearchVideos(List<Video> searchVideos) {
		this.searchVideos = searchVideos;
	}

	public List<Video> getVideos() {
		return searchVideos;
	}

	/**
	 * 用于对比两个ChannelTopic是否相同
	 */
	public boolean equals(ChannelTopic another){
		// This overloads rather than overrides equals(Object). Any exception, such as a null name
		// or video_url on this object or a null argument, is swallowed and the result stays false;
		// mTime, mLocation, index, mCurrentX and maxCount are not compared.
		boolean result = false;
		try{
			if(name.equals(another.name)
					&&video_url.equals(another.video_url)
					&&columnId==another.columnId
					&&columnType==another.columnType
					&&layout==another.layout
					&&jumpCateCode==another.jumpCateCode
					&&equalForSearchVideos(another)){
				result = true;
			}
		}catch(Exception e){}
		return result;
	}


	/**
	 * Lists match only when both are non-null, equal in size, and each pair at the same index has
	 * equal toString output, so order matters: [a,b] against [b,a] gives false. A null list on
	 * this object throws inside the try and yields false.
	 */
	public boolean equalForSearchVideos(ChannelTopic obj){
		boolean result = false;
		try{
			if(obj!=null){
				List<Video> searchVideos_another = obj.searchVideos;
				if(searchVideos_another!=null){
					if(searchVideos.size()==searchVideos_another.size()){
						for(int i = 0;i<searchVideos.size();i++){
							if(!searchVideos.get(i).toString().equals(searchVideos_another.get(i).toString())){
								return false;
							}
						}
						result = true;
					}
				}
			}
		}catch(Exception e){}
		return result;
	}

	/**
	 * Same element-by-element toString comparison as the overload above, taken against a bare list
	 * instead of another topic's field.
	 */
	public boolean equalForSearchVideos(List<Video> searchVideos_another){
		boolean result = false;
		try{
			if(searchVideos_another!=null){
				if(searchVideos.size()==searchVideos_another.size()){
					for(int i = 0;i<searchVideos.size();i++){
						if(!searchVideos.get(i).toString().equals(searchVideos_another.get(i).toString())){
							return false;
						}
					}
					result = true;
				}
			}
		}catch(Exception e){}
		return result;
	}

	/**
	 * setSearchVideos keeps the caller's list itself, so clear also empties that list for anyone
	 * else holding it before the field is set to null.
	 */
	public void release(){
		if(searchVideos!=null){
			searchVideos.clear();
			searchVideos = null;
		}
	}

	/**
	 * Extra display strings with their own accessors; equals ignores them.
	 */
	private String mTime;
	private String mLocation;

	public void setName(String name){
		this.name=name;
	}

	public String getName()
	{
		return this.name;
	}
	public void setTime(String time)
	{
		this.mTime=time;
	}
	public String getTime()
	{
		return this.mTime;
	}


    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }


}
