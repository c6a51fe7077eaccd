/*
 * Holds one process-wide int that reads -1 until setCurChatGroupId first stores a value, and logs
 * each new value as it is stored.
 */
package com.drarono.lecargemproj.tools;

/*
设备状态
 */

public class DeviceStatus {
    private static final String TAG = "DeviceStatus";
    private static int curChatGroupId = -1;

    public static void setCurChatGroupId(int groupId) {
        Slog.i(TAG, "ZC setCurChatGroupId:" + groupId);
        curChatGroupId = groupId;
    }


    public static int getCurChatGroupId() {
        return curChatGroupId;
    }
}
