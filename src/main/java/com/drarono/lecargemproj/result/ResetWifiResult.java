package com.drarono.lecargemproj.result;

import com.drarono.lecargemproj.mode.BaseJsonModel;

/** AddRecorderOperate's reply: Status 1 when the operation was queued for the recorder. */
public class ResetWifiResult extends BaseJsonModel {
}
