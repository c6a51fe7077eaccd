package com.drarono.lecargemproj.constants;

/**
 * Where the car recorder is: its hotspot address, read once from the system property
 * {@code lecar.recorder.host}, by default the recorder's own 192.168.43.1.
 */
public class RecorderConfig {

	/**
	 * Read at class load, so the property must be set before RecorderConfig is first used.
	 */
	public static final String IP = System.getProperty("lecar.recorder.host", "192.168.43.1");

	/**
	 * The host of the download server (port 7001), read once from the system property
	 * {@code lecar.download.host}, by default 203.0.113.10.
	 */
	public static final String DOWNLOAD_HOST = System.getProperty("lecar.download.host", "203.0.113.10");
}
