/*
 * Shows the dash cam's device details and lets the user reset its Wi-Fi password. When
 * NetworkUtils reports a recorder link, a background thread asks the recorder for its info. The
 * mHandler on the main thread saves the reply to the "info" preferences and then requests the
 * bound user on a second background thread. That second reply is saved too, and only then are the
 * views refreshed from those preferences. Without a link, the views come straight from the saved
 * preferences. The Wi-Fi reset goes through a confirm dialog, then a request sent by
 * LeCarModelLoader, and its outcome comes back as a toast through the same handler.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.ResetWifiResult;
import com.drarono.lecargemproj.tools.AlertTool;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 行车记录仪信息
 * 
 */
public class LecarInfoActiviy extends Activity {
    private final String TAG = "LecarInfoActiviy";
    /**
     * Info endpoint on port 8090; a reply whose Code is "1" carries the device fields in an
     * "Infos" object.
     */
    private final String recorderUrl = "http://" + RecorderConfig.IP + ":8090/device/info";
    /**
     * Bound-user endpoint; setGetParameters recognises it by the "UserID" suffix to route a Code
     * "0" reply to OBTAINBINDOK.
     */
    private final String uriBindUser = "http://" + RecorderConfig.IP + ":8888/UserID";
    /**
     * Message codes posted by worker threads and listeners to mHandler; each what value selects
     * one branch of handleMessage.
     */
    private final int INFOOK = 356;
    private final int INFOFAIL = 357;
    private final int CHANGEWIFIOK = 358;
    private final int CHANGEWIFIFAIL = 359;
    private final int OBTAINBINDOK = 360;
    private Context mContext;
    private RelativeLayout mResetWifiLayout;
    private LeCarModelLoader loader;

    private TextView snName;
    private TextView imeiName;
    private TextView bluetoothName;
    private TextView bindUserName;
    private TextView hardVersion;


    private TextView ssidName;
    /**
     * Assigned only on the linked path of onCreate, so it stays null when the activity opened
     * without a recorder link.
     */
    public WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private TextView ccidName;
    private RelativeLayout mccidLayout;
    /**
     * SSID captured at start-up and saved as WIFISSID once the info reply arrives.
     */
    private String wifiSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecarinfo);
        mContext = getApplicationContext();
        // Views must be looked up before initWithObtain or the handler write into them.
        findViews();
        loader = LeCarModelLoader.getInstance(mContext);

        if (NetworkUtils.isLinkRecorder(mContext)) {
            // 获取当前连接的wifi信息
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            wifiSsid = wifiInfo.getSSID();
            Log.d(TAG, "oncreate.. wifi : " + wifiSsid);
            // Starts the chain info request, then INFOOK, then bind request, then OBTAINBINDOK,
            // then initWithObtain; the views are filled only at the end of it.
            getURL(recorderUrl);
        } else {
            // Offline path: show what earlier successful fetches stored.
            initWithObtain();
        }

    }

    /**
     * 登记控件显示统一入口
     */
    private void findViews() {
        snName = (TextView) findViewById(R.id.sn_name);
        imeiName = (TextView) findViewById(R.id.imei_name);
        ssidName = (TextView) findViewById(R.id.ssid_name);

        ccidName = (TextView) findViewById(R.id.iccid_name);
        bluetoothName = (TextView) findViewById(R.id.buletooth_name);
        mccidLayout = (RelativeLayout) findViewById(R.id.iccid_layout);
        bindUserName = (TextView) findViewById(R.id.recorder_user_name);
        hardVersion = (TextView) findViewById(R.id.firmware_name);

        mResetWifiLayout = (RelativeLayout) findViewById(R.id.reset_wifi_lay);
        // Only the reset row gets mListenr here; the public onClick below handles the back icon by
        // id.
        mResetWifiLayout.setOnClickListener(mListenr);
    }

    /**
     * 从本地保存的信息初始化数据
     */
    private void initWithObtain() {
        // Private preferences file "info", shared with the handler branches that write it.
        SharedPreferences res =
                getSharedPreferences("info",
                        Activity.MODE_PRIVATE);
        // A missing key reads as "" and shows the "-/-" placeholder. For example, if SN was never
        // saved, getString returns "", isEmpty is true and the text becomes "-/-". The same rule
        // applies to each field below.
        if (TextUtils.isEmpty(res.getString("SN", ""))) {
            snName.setText("-/-");
        } else {
            snName.setText(res.getString("SN", ""));
        }

        if (TextUtils.isEmpty(res.getString("IMEI", ""))) {
            imeiName.setText("-/-");
        } else {
            imeiName.setText(res.getString("IMEI", ""));
        }

        if (TextUtils.isEmpty(res.getString("WIFISSID", ""))) {
            ssidName.setText("-/-");
        } else {
            ssidName.setText(res.getString("WIFISSID", ""));
        }

        if (TextUtils.isEmpty(res.getString("ICCID", ""))) {
            ccidName.setText("-/-");
        } else {
            ccidName.setText(res.getString("ICCID", ""));
        }

        if (TextUtils.isEmpty(res.getString("BLUNAME", ""))) {
            bluetoothName.setText("-/-");
        } else {
            bluetoothName.setText(res.getString("BLUNAME", ""));
        }
        if (TextUtils.isEmpty(res.getString("BINDUSER", ""))) {
            bindUserName.setText("-/-");
        } else {
            bindUserName.setText(res.getString("BINDUSER", ""));
        }
        if (TextUtils.isEmpty(res.getString("hardwareversion", ""))) {
            hardVersion.setText("-/-");
        } else {
            hardVersion.setText(res.getString("hardwareversion", ""));
        }
    }

    /**
     * 
     * 统一按钮触发入口
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lecar_back_icon:
                // 返回
                finish();
                break;
        }
    }

    private View.OnClickListener mListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reset_wifi_lay:
                    // A reset is offered only while linked to the recorder and
                    // MainActivity.isBindRecorder is set; otherwise a short toast is shown
                    // (duration 0 is Toast.LENGTH_SHORT).
                    if (NetworkUtils.isLinkRecorder(mContext) && MainActivity.isBindRecorder) {
                        // 绑定成功，弹窗提示显示
                        AlertTool.showAlert(getString(R.string.alert_dialog_title),
                                getString(R.string.reset_password),
                                getString(R.string.confirm), getString(R.string.cancel), false,
                                new AlertTool.OnAlertClickListener() {

                                    @Override
                                    public void onConfirm() {
                                        // Confirm starts the remote reset; cancel leaves
                                        // everything unchanged.
                                        resetWifiPassword();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // do nothing
                                    }
                                }, LecarInfoActiviy.this);
                    } else {
                        Toast.makeText(mContext, R.string.not_bind_wifi, 0).show();
                    }
                    break;
            }
        }
    };


    /**
     * Created with the activity on the main thread, so its branches may touch views, show toasts
     * and write preferences even when a worker thread posted the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INFOOK:
                    JSONObject mObj = (JSONObject) msg.obj;
                    try {
                        // getString throws if a key is absent. The first three fields and the SSID
                        // are committed before ICCID is read, so a reply lacking only ICCID still
                        // keeps them.
                        String bl = mObj.getString("BLUNAME");
                        String sn = mObj.getString("SN");
                        String imie = mObj.getString("IMEI");
                        // 保存设备信息
                        SharedPreferences res =
                                getSharedPreferences("info",
                                        Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editer = res.edit();
                        editer.putString("BLUNAME", bl);
                        editer.putString("SN", sn);
                        editer.putString("IMEI", imie);
                        editer.putString("WIFISSID", wifiSsid);
                        editer.commit();
                        // ICCID is read and committed separately, so its absence cannot undo the
                        // earlier commit.
                        String iccid = mObj.getString("ICCID");
                        editer.putString("ICCID", iccid);
                        editer.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "ok Exception is : " + e.toString());
                    }
                    // Runs even when parsing failed above, so the bind lookup and the final
                    // refresh still happen.
                    getBindInfo(uriBindUser);
                    break;
                // Failure changes nothing on screen; on the linked path the views keep whatever
                // they showed before.
                case INFOFAIL:
                    break;

                case CHANGEWIFIOK:
                    Toast.makeText(mContext, R.string.wifi_reset_ok, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CHANGEWIFIFAIL:
                    Toast.makeText(mContext, R.string.wifi_reset_fail, Toast.LENGTH_SHORT).show();
                    break;

                case OBTAINBINDOK:
                    // Here msg.obj is the whole reply, not an Infos object, so UserName is read
                    // from the top level.
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String userName = obj.getString("UserName");
                        Log.d(TAG, "my bind user name  : " + userName);
                        SharedPreferences res =
                                getSharedPreferences("info",
                                        Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editer = res.edit();
                        editer.putString("BINDUSER", userName);
                        editer.commit();
                        // Refreshes every view from preferences, now including the data saved in
                        // the INFOOK branch.
                        initWithObtain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * 获取绑定信息
     * 
     * @param url 录像仪本机
     */
    private void getBindInfo(final String url) {
        // Networking runs on a new thread because Android forbids it on the main thread; getURL
        // below does the same.
        new Thread() {
            public void run() {
                setGetParameters(url);
            };
        }.start();
    }

    private void getURL(final String url) {
        new Thread() {
            public void run() {
                setGetParameters(url);
            };
        }.start();
    }

    /**
     * Blocking GET that dispatches by the reply's Code. "1" posts INFOOK with the Infos object for
     * any url. "0" posts OBTAINBINDOK with the whole object, but only when the url ends with
     * "UserID"; for other urls it posts nothing. Any other code, or any exception, posts INFOFAIL.
     * For example, {"Code":"0","UserName":"x"} from uriBindUser gives OBTAINBINDOK.
     */
    private void setGetParameters(String url) {
        // get 解析
        // 获得HttpURLConnection.
        HttpURLConnection connection = null;
        // 指定访问的Url
        Log.d(TAG, "get url is : " + url);
        try {
            // 指定访问的Url
            URL urlM = new URL(url);
            connection = (HttpURLConnection) urlM.openConnection();

            // 设置读取超时
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // 连接到服务器
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                    .getInputStream(), "UTF-8"));
            // Only the first line of the body is parsed, so the JSON must arrive on one line.
            String jsonString = reader.readLine();
            reader.close();
            JSONObject jsonObj = new JSONObject(jsonString);
            Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonObj.toString(), "UTF-8"));
            Log.d(TAG, "code is : " + jsonObj.getString("Code"));
            if (jsonObj.getString("Code").equals("1")) {
                JSONObject data = jsonObj.getJSONObject("Infos");
                Log.d(TAG, "data is : " + data.toString());
                mHandler.obtainMessage(INFOOK, data).sendToTarget();
            } else if (jsonObj.getString("Code").equals("0")) {
                if (url.endsWith("UserID")) {
                    mHandler.obtainMessage(OBTAINBINDOK, jsonObj).sendToTarget();
                }
            } else {
                mHandler.obtainMessage(INFOFAIL).sendToTarget();
            }
        } catch (Exception e) {
            Log.d("zyw", "exception is : " + e.toString());
            // Malformed JSON, a missing Code, I/O errors and timeouts all end up here as INFOFAIL.
            mHandler.obtainMessage(INFOFAIL).sendToTarget();
            e.printStackTrace();
        } finally {
            // Runs on both success and failure to release the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 重置wifi密码
     * 
     */
    private void resetWifiPassword() {

        // Base parameters plus OperateType 1 and the cached SN; SN is "" if no info reply has been
        // saved yet.
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("OperateType", 1);
        params.put("RecorderSN", getSharedPreferences("info", Activity.MODE_PRIVATE).getString("SN", ""));

        JSONObject beanJson = JsonParseUtil.beanParseToString(params);
        // The loader sends the request; the listener reports back only through mHandler, so the
        // toasts are shown on the main thread.
        loader.addRequest(ResetWifiResult.class,
                "http://api.recorder-service.example/RecorderService.svc/AddRecorderOperate",
                beanJson,
                new MyResponseWifiListener());
    }

    private class MyResponseWifiListener implements JsonModelRequest.ResponseListener<ResetWifiResult> {

        @Override
        public void onResponse(String requestTag, List<ResetWifiResult> data) {
            Log.d(TAG, "onResponse data is : " + data);
            // A null or empty result list gives no toast at all.
            if (data == null || data.size() == 0) {
                return;
            }
            Log.d(TAG, "data size is : " + data.size());
            ResetWifiResult r = data.get(0);
            Log.d(TAG, "r.getStatus is ; " + r.getStatus());
            // Only the first result is checked; status 1 means success, and any other value is
            // treated as failure.
            if (r.getStatus() == 1) {
                Log.d(TAG, "wifi ok....");
                mHandler.obtainMessage(CHANGEWIFIOK).sendToTarget();
            } else {
                Log.d(TAG, "wifi fail....");
                mHandler.obtainMessage(CHANGEWIFIFAIL).sendToTarget();
            }
        }

        @Override
        public void onErrorResponse() {
            Log.d(TAG, "wifi onErrorResponse..");
            mHandler.obtainMessage(CHANGEWIFIFAIL).sendToTarget();
        }

    }

}
