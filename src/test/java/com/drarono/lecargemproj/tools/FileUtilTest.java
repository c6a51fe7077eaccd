package com.drarono.lecargemproj.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drarono.lecargemproj.R;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	/** The local and cloud photo lists group recorder files by the date and time in their names. */
	@Test
	public void recorderFileNamesGiveDateAndStartTime() {
		// Names carry the date and time as yyyyMMdd_HHmmss after the prefix.
		File video = new File("VID_20150805_164824.mp4");
		assertEquals("2015-08-05", FileUtil.parsFileNameDate(video));
		assertEquals("16:48:24", FileUtil.parsFileStartTime(video));
		assertEquals("16:49:00", FileUtil.parseRecorderStartTime("PIC_20150805_164900.jpg"));
		// A bare date after the underscore is enough for parsFileNameString.
		assertEquals("2015-03-02", FileUtil.parsFileNameString("x_20150302"));
	}

	/** aapt pinned the resources to the ids of the committed R.java. */
	@Test
	public void resourcesKeepTheirCommittedIds() {
		assertEquals("LeCar", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
