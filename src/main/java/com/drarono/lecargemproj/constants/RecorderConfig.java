package com.drarono.lecargemproj.constants;

/**
 * Where the car recorder is: its hotspot address, read once from the system property
 * {@code lecar.recorder.host}, by default the recorder's own 192.168.43.1.
 */
public class RecorderConfig {

	public static final String IP = System.getProperty("lecar.recorder.host", "192.168.43.1");
}
