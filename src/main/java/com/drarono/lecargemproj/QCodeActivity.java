/*
 * Shows the QR code for a chat channel passed in as the serializable "room_info" extra, together
 * with the channel title and thumbnail, and lets the user share that code. onCreate calls initData
 * before initView because initView reads both roomInfo and imageLoader. Tapping share creates a
 * ShareCenter once, registers this activity as its item listener and shows it. The chosen medium
 * comes back through OnShareItemClick, which packs the stored QR bitmap and share link into a
 * ShareConfig.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.QrCodeUtil;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UIControlUtils;

public class QCodeActivity extends Activity implements ShareCenter.OnShareItemClickListener {

	private static final String TAG = "QCodeActivity";

	/**
	 * Pixel size passed to QrCodeUtil for the generated bitmap.
	 */
	private final int QR_WIDTH = 294;
	private final int QR_HEIGHT = 294;

	private ImageView imageQrCode;
	/**
	 * Kept as a field because it is both displayed and later attached to the share.
	 */
	private Bitmap qcodeBitmap;

	private View shareView;

	private ShareCenter mShareCenter;

	private TextView textTitle;
	private ImageView imageThumb;
	private LeCarImageLoader imageLoader;

	/**
	 * initView dereferences this and its chatgroup with no null checks, so the extra has to be
	 * present.
	 */
	private CreateRoomResult roomInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcode);
		initData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		roomInfo = (CreateRoomResult) getIntent().getSerializableExtra(
				"room_info");
		imageLoader = LeCarImageLoader.getInstance(this);
	}

	private void initView() {
		shareView = findViewById(R.id.share_qcode);

		// 关闭按钮
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 分享
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created lazily on the first tap and reused for later taps.
				if (mShareCenter == null) {
					mShareCenter = new ShareCenter(QCodeActivity.this, false);
					mShareCenter.setOnShareItemClickListener(QCodeActivity.this);
				}
				mShareCenter.show();
			}
		});

		// qcode
		imageQrCode = (ImageView) findViewById(R.id.image_qrcode);
		qcodeBitmap = QrCodeUtil.getBimapByChannel(roomInfo, QR_WIDTH,
				QR_HEIGHT);
		// If QrCodeUtil returns null, the image view keeps whatever the layout gives it and a
		// later share carries a null bitmap.
		if (qcodeBitmap != null) {
			imageQrCode.setImageBitmap(qcodeBitmap);
		}

		// 频道标题启动
		textTitle = (TextView) findViewById(R.id.text_channel_name);
		String channelName = UIControlUtils.TextFormatUtils.getFormatChannelName(roomInfo
				.getChatgroup().getTitle());
		textTitle.setText(channelName);

		imageThumb = (ImageView) findViewById(R.id.channel_thumb);

		int errorImgId;
		// publicType 1 selects one fallback drawable and any other value the other; the same
		// resource is passed for both image arguments of loadImage.
		if (roomInfo.getChatgroup().getPublicType() == 1) {
			errorImgId = R.drawable.yichepindao;
		} else {
			errorImgId = R.drawable.putongpindao;
		}
		imageLoader.loadImage(roomInfo.getChatgroup().getIconUrl(), imageThumb,
				errorImgId, errorImgId);
	}

	@Override
	public void OnShareItemClick(ShareCenter.ShareMedia media) {
		shareQrCode(media);
	}

	/**
	 * 分享二维码
	 */
	private void shareQrCode(ShareCenter.ShareMedia media) {
		// Builds the share payload from the bitmap made in initView and a link that QrCodeUtil
		// derives from the room.
		ShareConfig shareConfig = new ShareConfig();

		shareConfig.shareType = 3;
		shareConfig.bitmap = qcodeBitmap;
		shareConfig.netUrl = QrCodeUtil.getQrCodeShareUrl(roomInfo);
		shareConfig.title = getString(R.string.share_qrcode_from_channel);
		shareConfig.content = roomInfo.getChatgroup().getTitle();

		// Only result code 200 and -104 show a toast; any other code completes silently.
		SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					ToastUtils.showToast(QCodeActivity.this, "分享成功");
				} else if (eCode == -104) {
					ToastUtils.showToast(QCodeActivity.this, "分享失败");
				}
			}
		};
		// mShareCenter is non-null here because this path is only reached through the listener
		// registered right after it was created.
		mShareCenter.share(media, shareConfig, postListener);
	}
}
