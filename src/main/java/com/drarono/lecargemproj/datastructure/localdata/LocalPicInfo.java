/*
 * Local file record whose constructor fixes its file style to PIC.
 */
package com.drarono.lecargemproj.datastructure.localdata;

import com.baoyz.pg.Parcelable;

@Parcelable
public class LocalPicInfo extends LocalFileData {

	public LocalPicInfo() {
		setFileStyle(FileStyle.PIC);
	}

}
