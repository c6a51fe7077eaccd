/*
 * Adds nothing to WXCallbackActivity; all of its behavior is inherited from that library class.
 */
package com.drarono.lecargemproj.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
