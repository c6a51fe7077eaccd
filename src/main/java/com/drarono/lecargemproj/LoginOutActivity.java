/*
 * Shows the signed-in user's avatar, nickname and phone from the static UserStatus fields, and
 * handles avatar replacement and sign-out. A new avatar comes back through onActivityResult, which
 * scales, compresses and rounds the bitmap, keeps its string form in imageByte with imageName,
 * shows the spinner and calls uploadHeadIconRequest. LoginOutResponseListener then dismisses the
 * spinner, stores the returned avatar address, refreshes UserStatus and redraws through initView.
 * Sign-out revokes the social-platform authorization, deletes the stored user keys, asks the
 * server to clear per-user parameters, broadcasts the change and opens LoginActivity.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.request.Params;
import com.drarono.lecargemproj.result.BindResult;
import com.drarono.lecargemproj.result.LogOutResult;
import com.drarono.lecargemproj.result.LoginOutResult;
import com.drarono.lecargemproj.tools.BitmapUtil;
import com.drarono.lecargemproj.tools.DisplayMetricsTools;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PicFilePickUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginOutActivity extends Activity {
    private final String TAG = "LoginOutActivity";
    private Button exit;
    private ImageView head_icon;
    private ImageView back;
    private TextView mNickName;
    private TextView mPhone;
    private int SELECT_PIC_KITKAT = 0;
    private int SELECT_PIC = 1;
    private ProgressDialog progressDialog;
    /**
     * Request code matched in onActivityResult for the capture screen; REQUEST_LOGIN (90) is the
     * other code handled there.
     */
    private final int REQUEST_SEL_IMAGE = 3;
    private final int REQUEST_LOGIN = 90;
    private LeCarModelLoader leCarModelLoader;
    private LeCarImageLoader leCarImageLoader;
    private PreferencesUtil preferencesUtil;
    /**
     * Both are filled in onActivityResult and read by uploadHeadIconRequest, which sends nothing
     * while either is empty.
     */
    private String imageByte, imageName;
    /**
     * Application context, used for the toasts shown from the upload listener.
     */
    private Context mContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_loginout);
        exit = (Button) findViewById(R.id.exit);
        head_icon = (ImageView) findViewById(R.id.head_icon);
        back = (ImageView) findViewById(R.id.back);
        mNickName = (TextView) findViewById(R.id.nick_description);
        mPhone = (TextView) findViewById(R.id.bind_description);
        // The spinner can be dismissed with the back key but not by touching outside, so the user
        // can leave it while an upload is still pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.progress_bar));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        leCarModelLoader = LeCarModelLoader.getInstance((this));
        leCarImageLoader = LeCarImageLoader.getInstance((this));
        preferencesUtil = new PreferencesUtil(this);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Each field is set only when its UserStatus value is non-empty, otherwise the layout
        // default stays; the method is called again after a login or an avatar update to redraw.
        if (!TextUtils.isEmpty(UserStatus.AVATAR)) {
            leCarImageLoader.loadImage(UserStatus.AVATAR, head_icon, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse immediately with a null bitmap
                    // while the request is still running, so only a real bitmap is rounded and
                    // shown.
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        head_icon.setImageBitmap(BitmapUtil.makeRoundCorner(bitmap));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any load failure falls back to the default avatar drawable.
                    head_icon.setImageResource(R.drawable.btn_touxiang_normal);
                }
            });
        }

        if (!TextUtils.isEmpty(UserStatus.USERNAME)) {
            mNickName.setText(UserStatus.USERNAME);
        }
        if (!TextUtils.isEmpty(UserStatus.PHONE)) {
            mPhone.setText(UserStatus.PHONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.change_head:
                showAvatarSelectDialog();
                break;
            case R.id.exit:
                // Order matters here: the usage log reads the StartDate preference and USERNAME,
                // and loginOut reads the Platform preference, before cleanLoginStatus deletes
                // those keys; reversing the steps would log an empty user and skip the
                // authorization revocation.
                String start_time = preferencesUtil.getString("StartDate");
                DraroNoApplication draroNoApplication = ((DraroNoApplication) getApplication());
                draroNoApplication.uploadUserLog(start_time, SystemInfo.getCurrentTime(),
                        UserStatus.USERNAME);
                loginOut();
                cleanLoginStatus();
                cleanServerParas();
                // Receivers of this action are told the login state changed, with LoginStatus 1 as
                // the value.
                Intent intent = new Intent("bitauto.intent.action.LOGIN_SUCCESS");
                intent.putExtra("LoginStatus", 1);
                sendBroadcast(intent);
                Intent loginActivity = new Intent(this, LoginActivity.class);
                loginActivity.putExtra("from", "PersonalFragment");
                startActivity(loginActivity);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled capture leaves the current avatar
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SEL_IMAGE) {
                Log.d(TAG, "back from image...");
                // The capture screen returns the image Uri under "cap_bitmap" and its source,
                // "photo" or "camera", under "from".
                Uri uri = data.getParcelableExtra("cap_bitmap");
                Log.d(TAG, "uri is : " + uri.toString());
                try {
                    if (data.getStringExtra("from").equals("photo")) {
                        String path = PicFilePickUtil.selectImageUri(this, uri);
                        Log.d(TAG, "path is : " + path);
                        if (!TextUtils.isEmpty(path)) {
                            // The name is the text after the last slash, so "/sdcard/DCIM/a.jpg"
                            // gives "a.jpg"; an unresolved path or a camera shot uses
                            // "h_temp.jpg".
                            imageName = path.substring(path.lastIndexOf("/") + 1);
                        } else {
                            imageName = "h_temp.jpg";
                        }
                    } else if (data.getStringExtra("from").equals("camera")) {
                        imageName = "h_temp.jpg";
                    }
                    Log.d(TAG, "imageName is : " + imageName);
                    // The image is decoded toward an 80 dp square, converted to pixels for both
                    // width and height.
                    Bitmap head = BitmapUtil.getBitmapByStream(
                            this,
                            uri,
                            DisplayMetricsTools.dip2px(this,
                                    80.0F),
                            DisplayMetricsTools.dip2px(this,
                                    80.0F));
                    // The same compressed bitmap is shown locally and turned into the FileData
                    // string, so the preview appears before the server confirms the upload.
                    Bitmap compressBitmap = BitmapUtil.compressImage(head);
                    head_icon.setImageBitmap(BitmapUtil.makeRoundCorner(compressBitmap));
                    imageByte = BitmapUtil.convertBitmapToString(compressBitmap);
                    showProgressDialog();
                    uploadHeadIconRequest();
                } catch (FileNotFoundException e) {
                    // A decoding failure is only logged; the spinner is not shown and nothing is
                    // uploaded.
                    Slog.e("Exception", e.getMessage(), e);
                }
            } else if (requestCode == REQUEST_LOGIN) {
                Log.d(TAG, "back from login");
                initView();
            }
        }
    }

    /**
     * Opens the system content picker for any image type under the SELECT_PIC request code.
     */
    private void choosePic() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, SELECT_PIC);
    }

    /**
     * 显示头像选择框
     */
    private void showAvatarSelectDialog() {
        Intent imageIntent = new Intent(this, ImageCaptureActivity.class);
        startActivityForResult(imageIntent, REQUEST_SEL_IMAGE);
    }

    /**
     * 退出登录，清除缓存和全局变量UserStatus里的值
     */
    private void cleanLoginStatus() {
        // The five user keys are removed first, then UserStatus is refreshed, so the static fields
        // reflect the signed-out state.
        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        preferencesUtil.delete("UserID");
        preferencesUtil.delete("UserName");
        preferencesUtil.delete("Avatar");
        preferencesUtil.delete("Platform");
        preferencesUtil.delete("Phone");
        UserStatus.refreshLoginStatus(this);
    }

    /**
     * show progress
     */
    public void showProgressDialog() {
        progressDialog.show();
    }

    /**
     * dismiss progress
     */
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * 清除服务器端关于此用户的所有参数配置
     */
    private void cleanServerParas() {
        // Only the base parameters are sent; the outcome is logged and does not affect the
        // sign-out flow.
        Map<String, Object> params = ParametersUtil.getBaseParams();
        LeCarModelLoader leCarModelLoader = LeCarModelLoader.getInstance(this);
        leCarModelLoader.addRequest(LogOutResult.class,
                "http://api.service.example/UserService.svc/LoginOut", params,
                new JsonModelRequest.ResponseListener<LogOutResult>() {

                    @Override
                    public void onResponse(String path, List<LogOutResult> top) {
                        // Only the first result is examined and status 1 counts as success; an
                        // empty list logs nothing.
                        if (top.size() > 0) {
                            LogOutResult logOutResult = top.get(0);
                            if (logOutResult.getStatus() == 1) {
                                Log.d(TAG, "logout clear parameters ok..");
                            } else {// get data fail
                                Log.d(TAG, "logout clear parameters fail");
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse() {
                        Log.d(TAG, "logout clear parameters fail");
                    }
                });
    }

    /**
     * 登出
     */
    private void loginOut() {
        // An empty platform means no social login was used, so no revocation is attempted.
        String platform = preferencesUtil.getString("Platform");
        if (!TextUtils.isEmpty(platform)) {
            SHARE_MEDIA type = SHARE_MEDIA.SINA;
            // The stored string is compared with the enum names; any other non-empty value keeps
            // the initial SINA choice.
            if (SHARE_MEDIA.SINA.name().equals(platform)) {
                type = SHARE_MEDIA.SINA;
            } else if (SHARE_MEDIA.QQ.name().equals(platform)) {
                type = SHARE_MEDIA.QQ;
            } else if (SHARE_MEDIA.WEIXIN.name().equals(platform)) {
                type = SHARE_MEDIA.WEIXIN;
            }
            UMSocialService mController = UMServiceFactory
                    .getUMSocialService("com.umeng.login");
            // Revocation runs asynchronously; onComplete treats status 200 as success and only
            // logs it, so sign-out proceeds without waiting.
            mController.deleteOauth(this, type, new SocializeListeners.SocializeClientListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int status, SocializeEntity socializeEntity) {
                    if (status == 200) {
                        Slog.i("Login Out Success");
                    } else {
                        Slog.i("Login Out Fail");
                    }
                }
            });
        }
    }

    /**
     * 上传用户头像到服务器
     */
    private void uploadHeadIconRequest() {
        // Guards against being called before an image was picked and encoded.
        if (TextUtils.isEmpty(imageName) || TextUtils.isEmpty(imageByte)) {
            return;
        }
        Map<String, Object> pms = ParametersUtil.getBaseParams();
        pms.put("ImageName", imageName);
        pms.put("FileData", imageByte);
        // The nested parameter list goes under "Data", and the whole map is converted to a
        // JSONObject for the request body.
        pms.put("Data", generateUploadHeadIconParams());
        JSONObject beanJson = JsonParseUtil.beanParseToString(pms);
        leCarModelLoader.addRequest(LoginOutResult.class,
                "http://api.service.example/UserService.svc/UpdateAvata", beanJson,
                new LoginOutResponseListener());
    }

    /**
     * Starts from the base list, adds the method and user id, then computes the signature over
     * that list and appends it last, so the signature covers every other entry; entries added
     * after the sign line would not be covered.
     */
    private ArrayList<Params> generateUploadHeadIconParams() {
        ArrayList<Params> paramses = ParametersUtil.getBitAutoBaseParams();
        paramses.add(new Params("method", "drarono.user.updateavata"));
        paramses.add(new Params("userid", String.valueOf(UserStatus.USERID)));
        paramses.add(new Params("sign", ParametersUtil.getBitAutoSign(paramses)));
        return paramses;
    }

    private final class LoginOutResponseListener implements
            JsonModelRequest.ResponseListener<LoginOutResult> {
        @Override
        public void onResponse(String path, List<LoginOutResult> top) {
            // The spinner is dismissed first on every response, including an empty one.
            dismissProgressDialog();
            if (top == null || top.size() == 0) {
                return;
            }

            LoginOutResult loginOutResult = top.get(0);
            // A positive status means the server handled the call, and isSuccess then decides
            // between success and the failure toast; a status of zero or less shows nothing.
            if (loginOutResult.getStatus() > 0) {
                LoginOutResult.ResponseData data = loginOutResult.getData();
                if (data.isSuccess) {
                    String[] avatars = data.avatars;
                    // Only the first returned address is stored; a success with no addresses
                    // leaves preferences unchanged and shows no toast.
                    if (avatars != null && avatars.length >= 1) {
                        preferencesUtil.save("Avatar", avatars[0]);
                        UserStatus.refreshLoginStatus(getApplicationContext());
                        Toast.makeText(mContext, getResources().getString(R.string.avatar_change_success), Toast.LENGTH_SHORT).show();
                        initView();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.avatar_change_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse() {
            // On a request error the spinner is closed but the local preview set in
            // onActivityResult stays.
            dismissProgressDialog();
        }
    }
}
