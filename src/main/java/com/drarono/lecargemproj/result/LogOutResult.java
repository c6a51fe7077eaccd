package com.drarono.lecargemproj.result;

import com.drarono.lecargemproj.mode.BaseJsonModel;

/** LoginOut's reply: Status 1 when the user's server-side settings were cleared. */
public class LogOutResult extends BaseJsonModel {
}
