package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Sharing: the choice of target (WeChat friends, WeChat moments, the app's own video platform
 * when offered, Sina Weibo), the description of a video before it is uploaded, and the share
 * itself through the Umeng social service.
 */
public class ShareCenter implements View.OnClickListener {

	/**
	 * YI_CHE_VIDEO is the app's own video platform. toPlatform has no target for it, so share()
	 * refuses it.
	 */
	public enum ShareMedia {
		WEIXIN, WEIXIN_CIRCLE, SINA_WEIBO, YI_CHE_VIDEO
	}

	public interface OnShareItemClickListener {
		void OnShareItemClick(ShareMedia media);
	}

	public interface OnShareVideoEditListener {
		void OnShareVideoEditSuc(String title, String description, int categoryId, String tag, int uploadType);

		void OnShareVideoEditFail(String errorMessage);
	}

	/** A shared video's page on the video portal: VIDEO_PAGE + id + ".html". */
	public static final String VIDEO_PAGE = "http://video.portal.example/vplay/";
	/** The portal's category and tag of the videos the app uploads. */
	public static final int VIDEO_CATEGORY_ID = 4;
	public static final String VIDEO_TAG = "乐车宝";
	/** Upload only (to the app's own platform), or upload and then share elsewhere. */
	public static final int UPLOAD_ONLY = 1, UPLOAD_AND_SHARE = 2;
	/** ShareConfig.shareType of a channel's QR code (image and link) and of an uploaded video. */
	public static final int TYPE_QRCODE = 3, TYPE_VIDEO = 5;

	private final Activity activity;
	private final boolean offerVideoPlatform;
	private final UMSocialService socialService;
	private OnShareItemClickListener onShareItemClickListener;
	private Dialog shareDialog;

	/** offerVideoPlatform: whether the app's own video platform is one of the targets. */
	public ShareCenter(Activity activity, boolean offerVideoPlatform) {
		this.activity = activity;
		this.offerVideoPlatform = offerVideoPlatform;
		this.socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	public void setOnShareItemClickListener(OnShareItemClickListener listener) {
		this.onShareItemClickListener = listener;
	}

	/** Shows the targets at the bottom of the screen. */
	public void show() {
		// Built once and then reused. Whether the video target shows is fixed at construction.
		if (shareDialog == null) {
			shareDialog = bottomDialog(R.layout.share_center);
			shareDialog.findViewById(R.id.weixin).setOnClickListener(this);
			shareDialog.findViewById(R.id.weixin_circle).setOnClickListener(this);
			shareDialog.findViewById(R.id.sina).setOnClickListener(this);
			View video = shareDialog.findViewById(R.id.drarono_video);
			video.setOnClickListener(this);
			video.setVisibility(offerVideoPlatform ? View.VISIBLE : View.GONE);
			shareDialog.findViewById(R.id.text_cancle_share).setOnClickListener(this);
		}
		shareDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so every click, cancel included, closes the dialog.
		shareDialog.dismiss();
		ShareMedia media;
		switch (v.getId()) {
		case R.id.weixin:
			media = ShareMedia.WEIXIN;
			break;
		case R.id.weixin_circle:
			media = ShareMedia.WEIXIN_CIRCLE;
			break;
		case R.id.sina:
			media = ShareMedia.SINA_WEIBO;
			break;
		case R.id.drarono_video:
			media = ShareMedia.YI_CHE_VIDEO;
			break;
		default:
			return; // cancel
		}
		if (onShareItemClickListener != null) {
			onShareItemClickListener.OnShareItemClick(media);
		}
	}

	/**
	 * Asks for the description of a video about to be uploaded for sharing to media. A
	 * description given reports OnShareVideoEditSuc; an empty one, or closing the dialog,
	 * OnShareVideoEditFail.
	 */
	public void showUploadVideo(final ShareMedia media, final OnShareVideoEditListener listener) {
		final Dialog dialog = bottomDialog(R.layout.share_video);
		final EditText edit = (EditText) dialog.findViewById(R.id.edit_video_share_title);
		// A one-element array so the anonymous listeners can share the flag. It keeps one dialog
		// from reporting both an answer and a cancel.
		final boolean[] answered = new boolean[1];
		dialog.findViewById(R.id.btn_share_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answered[0] = true;
				dialog.dismiss();
				String description = edit.getText().toString().trim();
				if (description.length() == 0) {
					listener.OnShareVideoEditFail("empty description");
				} else {
					// The description serves as both title and description. Uploading to the app's
					// own platform is upload only.
					listener.OnShareVideoEditSuc(description, description, VIDEO_CATEGORY_ID, VIDEO_TAG,
							media == ShareMedia.YI_CHE_VIDEO ? UPLOAD_ONLY : UPLOAD_AND_SHARE);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (!answered[0]) {
					listener.OnShareVideoEditFail("cancelled");
				}
			}
		});
		dialog.show();
	}

	/** The page of an uploaded video, the link a video share carries. */
	public String getShareVideoContent(int videoId) {
		// For example, videoId 123 gives VIDEO_PAGE + "123.html".
		return VIDEO_PAGE + videoId + ".html";
	}

	/**
	 * Shares config to media: a video as its title and page link, a QR code as its title,
	 * text, link and image. The app's own video platform takes only uploads, not shares.
	 */
	public void share(ShareMedia media, ShareConfig config, SocializeListeners.SnsPostListener listener) {
		SHARE_MEDIA platform = toPlatform(media);
		if (platform == null) {
			ToastUtils.showToast(activity, R.string.can_not_share);
			return;
		}
		// Null or empty parts are skipped and the rest joined by one space. Title "A", content
		// null and link "L" give "A L".
		StringBuilder text = new StringBuilder();
		append(text, config.title);
		append(text, config.content);
		// A video share carries videoUrl; every other type carries netUrl.
		append(text, config.shareType == TYPE_VIDEO ? config.videoUrl : config.netUrl);
		socialService.setShareContent(text.toString());
		socialService.setShareImage(config.bitmap);
		socialService.postShare(activity, platform, listener);
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null && part.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
	}

	/**
	 * Every target without a SHARE_MEDIA, YI_CHE_VIDEO included, maps to null.
	 */
	private static SHARE_MEDIA toPlatform(ShareMedia media) {
		switch (media) {
		case WEIXIN:
			return SHARE_MEDIA.WEIXIN;
		case WEIXIN_CIRCLE:
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		case SINA_WEIBO:
			return SHARE_MEDIA.SINA;
		default:
			return null;
		}
	}

	/**
	 * A new dialog on every call. showUploadVideo gets a fresh one each time.
	 */
	private Dialog bottomDialog(int layout) {
		Dialog dialog = new Dialog(activity);
		// Must come before setContentView, since window features are fixed once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
