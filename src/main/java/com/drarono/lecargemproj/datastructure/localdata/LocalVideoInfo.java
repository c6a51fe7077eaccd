/*
 * Local file record whose constructor fixes its file style to VIDEO, adding a duration that stays
 * 0 until it is set.
 */
package com.drarono.lecargemproj.datastructure.localdata;

import com.baoyz.pg.Parcelable;

@Parcelable
public class LocalVideoInfo extends LocalFileData {
    private long duration;

    public LocalVideoInfo() {
        setFileStyle(FileStyle.VIDEO);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
