/*
 * Share dispatcher and WeChat callback target. On create it reads title, summary, image URL, link
 * and share_type from its intent, then picks QQ, QZone, WeChat chat or WeChat timeline. WeChat
 * shares fill a shared WXMediaMessage, load a thumbnail asynchronously with the bundled icon as
 * fallback, scale it to 140x140 and send it as JPEG bytes. WeChat replies reach eventHandler
 * through handleIntent in onCreate and onNewIntent. QQ replies reach QQShareListener through
 * onActivityResult. Both toast the outcome, post ShareSuccessEvent on success and finish.
 * initShareListeners must run before parseShareIntent, which passes both listeners on.
 */
package com.tencent.qqhouse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.managers.OnlineLogManager;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity {
	private static final String TAG = WXEntryActivity.class.getSimpleName();
	/** 微信分享API */
	protected IWXAPI wxApi;
	/**
	 * Written by the share methods and read again inside the asynchronous thumbnail callback.
	 */
	private WXMediaMessage mediaMessage;
	private IWXAPIEventHandler eventHandler;
	private Tencent tencent;
	/**
	 * Static, and replaced on every onCreate; it refers to the activity only weakly.
	 */
	private static IUiListener qqShareListener;
	/**
	 * Also read by sendToWeChat to choose the WeChat scene once the thumbnail arrives.
	 */
	private String shareType = "";
	private String shareTitle = "";
	private String shareSummary = "";
	private String shareImageUrl = "";
	private String shareUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WECHAT_APP_ID");
		// The app id is registered with the WeChat API before any request is sent or intent
		// handled.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		// Listeners first: parseShareIntent hands eventHandler and qqShareListener to the SDKs,
		// and the other order would pass null.
		initShareListeners();
		parseShareIntent();
	}

	/**
	 * 初始化分享反馈监听
	 */
	private void initShareListeners() {
		qqShareListener = new QQShareListener(this);
		eventHandler = new IWXAPIEventHandler() {

			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				// ERR_UNSUPPORT falls through to the default, so it shares the unknown-error
				// toast.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					TipsToast.getInstance().showSuccess(getString(R.string.errcode_success));
					EventBus.getDefault().post(new WebViewSharedActivity.ShareSuccessEvent());
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					TipsToast.getInstance().showError(getString(R.string.errcode_cancel));
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					TipsToast.getInstance().showError(getString(R.string.errcode_deny));
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
				default:
					TipsToast.getInstance().showError(getString(R.string.errcode_unknown));
					break;
				}

                // Every WeChat response, success or not, closes this activity.
                finish();
			}
		};
    }

	/**
	 * 解析传入的分享信息
	 */
	private void parseShareIntent() {
		Intent intent = getIntent();
		// finish() does not leave this method, so the dispatch below still runs with whatever
		// fields were read before the failure.
		try {
			shareType = intent.getStringExtra("share_type");
			shareTitle = intent.getStringExtra("share_title");
			shareSummary = intent.getStringExtra("share_summary");
			shareImageUrl = intent.getStringExtra("share_img_url");

			/* 重新encode图片地址，保留其中的 : 和 / */
			shareImageUrl = StringUtils.urlEncode(shareImageUrl).replaceAll("%3A", ":").replaceAll("%2F", "/");
			shareUrl = intent.getStringExtra("share_url");

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// Only the WeChat branches finish here; QQ branches stay open until QQShareListener
		// finishes the activity after QQ reports back.
		boolean isSetActivityStatus = false;
		if ("QQ".equals(shareType)) {
			shareToQQ(shareTitle, shareSummary, shareImageUrl, shareUrl);
		} else if ("QQZONE".equals(shareType)) {
			shareToQZone(shareTitle, shareSummary, shareImageUrl, shareUrl);
		} else if ("WEIXIN".equals(shareType) || "WEIXIN_LOG".equals(shareType)) {
			shareToWeChat(shareTitle, shareSummary, shareImageUrl, shareUrl);
			isSetActivityStatus = true;
		} else if ("FRIENDS".equals(shareType)) {
			shareToWeChatFriends(shareTitle, shareSummary, shareImageUrl, shareUrl);
			isSetActivityStatus = true;
		}

		// Runs on every launch, so a launch that carries a WeChat response is dispatched to
		// eventHandler.
		wxApi.handleIntent(getIntent(), eventHandler);

		if (isSetActivityStatus) {
			finish();
		}
	}

	/**
	 * 分享到QQ
	 *
	 * @param shareTitle 标题
	 * @param shareDesc 摘要描述
	 * @param shareImgUrl 分享图标URL地址
	 * @param shareUrl 单击后跳转的URL地址
	 */
	public void shareToQQ(String shareTitle, String shareDesc, String shareImgUrl,
			String shareUrl) {
		// With QQ missing or too old, checkQQInstalled has already toasted the reason and the
		// activity just closes.
		if (!checkQQInstalled())
			finish();
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", shareTitle);
			params.putString("summary", shareDesc);
			params.putString("targetUrl", shareUrl);
			params.putString("imageUrl", shareImgUrl);
			params.putString("appName", getString(R.string.app_name));

			if (tencent != null) {
				tencent.shareToQQ(this, params, qqShareListener);
			}
		}
	}

	/**
	 * 分享到QQZone
	 *
	 * @param shareTitle 标题
	 * @param shareDesc 摘要描述
	 * @param shareImgUrl 分享图标URL地址
	 * @param shareUrl 单击后跳转的URL地址
	 */
	public final void shareToQZone(String shareTitle, String shareDesc, String shareImgUrl,
			String shareUrl) {
		if (!checkQQInstalled()) {
			finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", shareTitle);// 标题
			params.putString("summary", shareDesc);// 摘要
			params.putString("targetUrl", shareUrl);// 内容地址
			// QZone takes its image as a list; it holds the single URL.
			ArrayList<String> imgUrls = new ArrayList<String>();
			imgUrls.add(shareImgUrl);
			params.putStringArrayList("imageUrl", imgUrls);

			if (tencent != null) {
				tencent.shareToQzone(this, params, qqShareListener);
			}
		}
	}

	/**
	 * 分享到微信
	 *
	 * @param shareTitle 标题
	 * @param shareDesc 摘要描述
	 * @param shareImgUrl 分享图标URL地址
	 * @param shareUrl 单击后跳转的URL地址
	 */
	public void shareToWeChat(String shareTitle, String shareDesc, String shareImgUrl,
			String shareUrl) {
		// Returns without finishing; parseShareIntent's finish closes the activity.
		if (!checkWeChatSupport(false))
			return;

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = shareUrl;

		// 创建微信消息
		mediaMessage = new WXMediaMessage(webpageObject);
		mediaMessage.title = shareTitle;// 标题
		mediaMessage.description = shareDesc;// 摘要

		// For WEIXIN_LOG with an existing log, the gzipped log file replaces the web page object,
		// keeping title and description.
		if ("WEIXIN_LOG".equals(shareType) && new File(OnlineLogManager.logPath).exists()) {
			WXFileObject fileObject = new WXFileObject(FileIoUtil.gzipFile(OnlineLogManager.logPath));
			mediaMessage.mediaObject = fileObject;
		}

		loadThumbAndShare(shareImgUrl);
	}

	/**
	 * 分享到微信朋友圈
	 *
	 * @param shareTitle 标题
	 * @param shareDesc 摘要描述
	 * @param shareImgUrl 分享图标URL地址
	 * @param shareUrl 单击后跳转的URL地址
	 */
	public void shareToWeChatFriends(String shareTitle, String shareDesc, String shareImgUrl,
			String shareUrl) {
		if (!checkWeChatSupport(true))
			return;

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = shareUrl;

		// 创建微信消息
		mediaMessage = new WXMediaMessage(webpageObject);
		mediaMessage.title = shareTitle;// 标题
		mediaMessage.description = shareDesc;// 摘要

		loadThumbAndShare(shareImgUrl);
	}

	private void loadThumbAndShare(String shareImgUrl) {
		// An empty URL sends at once with the bundled icon, without waiting for a load.
		if (TextUtils.isEmpty(shareImgUrl))
			sendToWeChat(mediaMessage, defaultThumbnail(), shareType);
		else {
			ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), shareImgUrl,
					new ImageLoadCallback() {

						@Override
						public void onImageLoaded(String url,
								CloseableReference<CloseableImage> ref) {
							CloseableImage image = ref.get();
							// Any result that is not a plain bitmap falls back to the bundled
							// icon.
							if (image == null || !(image instanceof CloseableBitmap)) {
								sendToWeChat(mediaMessage, defaultThumbnail(), shareType);
							} else {
								Bitmap bitmap = ((CloseableBitmap) ref
										.get()).getUnderlyingBitmap();
								sendToWeChat(mediaMessage, bitmap, shareType);
							}
							// Safe to release here because sendToWeChat has already compressed the
							// bitmap into thumbData bytes.
							ImageLoader.getInstance().releaseReference(ref);
						}

						@Override
						public void onImageFailed(String url) {
							sendToWeChat(mediaMessage, defaultThumbnail(), shareType);
						}
					}, true);
		}
	}

	private void sendToWeChat(WXMediaMessage mediaMessage, Bitmap bitmap, String shareType) {
		// 设置缩略图
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 140, 140, true);
		mediaMessage.thumbData = compressBitmap(thumb, thumb != bitmap);

		// WEIXIN and WEIXIN_LOG use the default chat scene and FRIENDS the timeline scene; any
		// other type sends nothing.
		if ("WEIXIN".equals(shareType) || "WEIXIN_LOG".equals(shareType)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = mediaMessage;
			wxApi.sendReq(req);
		} else if ("FRIENDS".equals(shareType)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = mediaMessage;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// A unique transaction id: for "webpage" at 1234 ms it is "webpage1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Installed WeChat reports its API level, and the timeline check uses a different minimum from
	 * plain sharing; every failure toasts the reason and returns false.
	 */
	public boolean checkWeChatSupport(boolean shareFriends) {
		boolean supported = false;
		if (!wxApi.isWXAppInstalled()) {
			TipsToast.getInstance().showError(getString(R.string.errcode_not_installed));
		} else {
			if (shareFriends) {
				// 支持朋友圈所需的最低微信 API 版本
				int wxSdkVersion = wxApi.getWXAppSupportAPI();
				if (wxSdkVersion < 553779201) {
					TipsToast.getInstance().showError(getString(R.string.errcode_not_friends));
				} else {
					supported = true;
				}
			} else {
				// 支持分享所需的最低微信 API 版本
				int wxSdkVersion = wxApi.getWXAppSupportAPI();
				if (wxSdkVersion < 553713665) {
					TipsToast.getInstance().showError(getString(R.string.errcode_not_share));
				} else {
					supported = true;
				}
			}
		}
		return supported;
	}

	/** 分享默认图标 */
	private Bitmap defaultThumbnail() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current for later reads.
		setIntent(intent);
		wxApi.handleIntent(intent, eventHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tencent != null) {
			// Hands the result to the QQ SDK, which reports to qqShareListener through onComplete,
			// onError or onCancel.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}

	/**
	 * QQ分享监听器
	 */
	private static class QQShareListener implements IUiListener {
		/**
		 * Weak so the static listener does not keep a finished activity alive.
		 */
		private WeakReference<Activity> activityRef;
		
		public QQShareListener(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		private void finishActivity() {
			if(activityRef.get() != null) {
				activityRef.get().finish();
			}			
		}
		
		@Override
		public void onComplete(Object response) {
			// Uses the application context, since the activity may already be gone.
			TipsToast.getInstance().showSuccess(AppManager.getInstance().getContext().getString(R.string.errcode_success));
			LogUtils.logDebug(TAG, "=== QQ/QQZone 分享成功 ==");
			EventBus.getDefault().post(new WebViewSharedActivity.ShareSuccessEvent());
			finishActivity();
		}

		@Override
		public void onError(UiError e) {
			TipsToast.getInstance().showError(AppManager.getInstance().getContext().getString(R.string.errcode_failed));
			LogUtils.logDebug(TAG, "=== QQ/QQZone 分享失败 ==");
			finishActivity();
		}

		@Override
		public void onCancel() {
			TipsToast.getInstance().showError(AppManager.getInstance().getContext().getString(R.string.errcode_cancel));
			LogUtils.logDebug(TAG, "=== QQ/QQZone 分享取消 ==");
			finishActivity();
		}
	}

	private boolean checkQQInstalled() {
		String content;
		boolean result = false;
		// Compares installed QQ with the minimum "42". State 1 or 3 toasts and returns false; 2
		// and any other value pass.
		int version = getPackageState("com.tencent.mobileqq", String.valueOf("42"));

		switch (version) {
		case 1:
			content = "对不起，您尚未安装手机QQ";
			TipsToast.getInstance().showWarning(content);
			break;
		case 3:
			content = "您当前版本手机QQ暂不支持分享\n请您升级您的手机QQ";
			TipsToast.getInstance().showWarning(content);
			break;
		default:
			result = true;
		}

		return result;
	}

	/**
	 * 返回 1 未安装，2 已安装，3 版本过低
	 */
	private int getPackageState(String packageName, String version) {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			// A missing package normally throws NameNotFoundException, which the catch also maps
			// to 1.
			if (packageInfo == null) {
				return 1;
			}
			if (isVersionLower(packageInfo.versionName, version))
				return 3;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtils.logError(e.getMessage());
			return 1;

		}
		return 2;
	}

	private boolean isVersionLower(String versionName, String version) {
		// Keeps only digits and pads the shorter string with zeros: "8.2.5" gives "825" and "42"
		// becomes "420"; 825 is not below 420, so not lower. "4.1" gives "41", same length as
		// "42", and 42 > 41, so lower.
		String versionClean1 = versionName.replaceAll("[^0-9]", "");
		String versionClean2 = version.replaceAll("[^0-9]", "");
		String noCharVs1 = versionClean1.replace(".", "");
		String noCharVs2 = versionClean2.replace(".", "");

		if (noCharVs1.length() > noCharVs2.length()) {
			int len = noCharVs1.length() - noCharVs2.length();
			if (len == 0) {
				return false;
			} else {
				for (int i = 0; i < len; i++)
					noCharVs2 += "0";
				if ((Long.valueOf(noCharVs1)) < (Long.valueOf(noCharVs2)))
					return true;
			}
		} else if (noCharVs1.length() == noCharVs2.length()) {
			if ((Long.valueOf(noCharVs2)) > (Long.valueOf(noCharVs1)))
				return true;
		} else {
			int len = noCharVs2.length() - noCharVs1.length();
			if (len == 0) {
				return false;
			} else {
				for (int i = 0; i < len; i++)
					noCharVs1 += "0";
				if ((Long.valueOf(noCharVs2)) > (Long.valueOf(noCharVs1)))
					return true;
			}
		}
		return false;
	}

	private static byte[] compressBitmap(final Bitmap bitmap,
			final boolean recycled) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// JPEG at full quality; the bytes become the WeChat thumbnail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Recycles only when the caller passes true, that is for the scaled copy, never the
		// caller's source bitmap.
		if (recycled && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		final byte[] result = baos.toByteArray();

		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
