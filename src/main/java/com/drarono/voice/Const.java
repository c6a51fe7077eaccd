/*
 * Shared extra keys and category codes; VoiceMessage tags direct messages with OTHER and puts
 * broadcast text under CONTENT.
 */
package com.drarono.voice;

public class Const {

	public static final String TYPE = "type";

	/**
	 * 摄像头
	 */
	public static final int EYES = 1;

	/**
	 * 路况
	 */
	public static final int TRAFFIC = 2;
	/**
	 * 其他
	 */
	public static final int OTHER = 3;

	public static final String CONTENT = "content";
	public static final String ID = "ID";

}
