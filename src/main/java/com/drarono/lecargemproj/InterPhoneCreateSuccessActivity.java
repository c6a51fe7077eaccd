/*
 * Shows a newly created channel, read from the room_info extra, as a QR code image, and offers
 * sharing and joining. onCreate must call initData before showQcode, since the QR bitmap and every
 * share use roomInfo. Each share button builds a ShareConfig from the QR bitmap, a share URL, a
 * fixed title and the group title, then passes it to ShareCenter with a listener that shows
 * toasts. The join button passes the chat group to the inherited joinRoom.
 */
package com.drarono.lecargemproj;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.QrCodeUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;

/**
 * 创建对讲频道成功后跳转页面
 *
 */
public class InterPhoneCreateSuccessActivity extends InterPhoneJoinChannelBaseActivity implements View.OnClickListener {

    private static final String TAG = InterPhoneCreateSuccessActivity.class.getSimpleName();

    private View shareFriend;
    private View shareCycle;
    private View shareWeiBo;
    private View shareDrarono;

    private CreateRoomResult roomInfo;

    private Bitmap shareBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_create_success);
        initView();
        initData();
        showQcode();
    }

    private void initView() {
        findViewById(R.id.btn_join_chat_room).setOnClickListener(this);
        shareFriend = findViewById(R.id.share_wechat_friend);
        shareFriend.setOnClickListener(this);
        shareCycle = findViewById(R.id.share_wechat_circle);
        shareCycle.setOnClickListener(this);
        shareDrarono = findViewById(R.id.share_drarono);
        shareDrarono.setOnClickListener(this);
        shareWeiBo = findViewById(R.id.share_weibo);
        shareWeiBo.setOnClickListener(this);
    }

    private void initData() {
        roomInfo = (CreateRoomResult) getIntent().getSerializableExtra("room_info");
    }

    private void showQcode() {
        // The bitmap is 255 by 255. If it is null, the image view keeps its layout default, and
        // shareBitmap is still set, so later shares carry null.
        Bitmap qcodeBitmap = QrCodeUtil.getBimapByChannel(roomInfo, 255, 255);
        if (qcodeBitmap != null) {
            ((ImageView) findViewById(R.id.img_qcode)).setImageBitmap(qcodeBitmap);
        }
        shareBitmap = qcodeBitmap;
    }

    private void joinChatRoom() {
        joinRoom(roomInfo.getChatgroup(), getClass(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 关闭
                InterPhoneCreateSuccessActivity.this.finish();
                break;
            case R.id.share_wechat_friend:
                share(ShareCenter.ShareMedia.WEIXIN);
                break;
            case R.id.share_wechat_circle:
                share(ShareCenter.ShareMedia.WEIXIN_CIRCLE);
                break;
            case R.id.share_drarono:
                share(ShareCenter.ShareMedia.YI_CHE_VIDEO);
                break;
            case R.id.share_weibo:
                share(ShareCenter.ShareMedia.SINA_WEIBO);
                break;
            case R.id.btn_join_chat_room:
                joinChatRoom();
                break;
            default:
                break;
        }
    }

    private ShareConfig shareConfig = null;
    private SocializeListeners.SnsPostListener postListener;

    /**
     * A new ShareConfig and a new listener are built on each tap, and the latest ones stay in the
     * fields.
     */
    private void share(ShareCenter.ShareMedia media) {
        shareConfig = new ShareConfig();
        shareConfig.shareType = 3;
        shareConfig.bitmap = shareBitmap;
        shareConfig.netUrl = QrCodeUtil.getQrCodeShareUrl(roomInfo);
        shareConfig.title = getString(R.string.share_qrcode_from_channel);
        shareConfig.content = roomInfo.getChatgroup().getTitle();

        ShareCenter shareCenter = new ShareCenter(this, true);
        postListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                Slog.i(TAG, "ZC 分享---onStart---");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                Slog.i(TAG, "ZC 分享---onComplete---");
                // Code 200 shows a success toast and -104 logs the code and shows a failure toast.
                // No other code gives a toast.
                if (eCode == 200) {
                    ToastUtils.showToast(InterPhoneCreateSuccessActivity.this, "分享成功");
                } else if (eCode == -104) {
                    Slog.i(TAG, "ZC 分享失败onComplete,eCode:" + eCode);
                    ToastUtils.showToast(InterPhoneCreateSuccessActivity.this, "分享失败");
                }
            }
        };
        shareCenter.share(media, shareConfig, postListener);
    }

}
