package com.tencent.odk.client.service.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.UploadCallback;

/**
 * 上报缓存记录数回调
 */
public class CacheUploadCallback implements UploadCallback {

	private Context context;

	public CacheUploadCallback(Context context, String url) {
		this.context = context;
	}

	@Override
	public void onUploadResult(int statusCode, String response, Throwable error) {
		// An empty response counts as a failure even with status 200. Only a non-empty 200
		// response resets the resend time.
		if (TextUtils.isEmpty(response)) {
			Logger.warn("上报缓存记录数失败，错误码：" + statusCode + ",错误信息为空");
		} else if (statusCode != 200) {
			Logger.warn("上报缓存记录数失败，错误码：" + statusCode + ",错误信息：" + response);
		} else {
			// 发送成功，重置发送缓存记录数的时间
			EventDispatcher.getInstance(context).onSendRecordOk();
		}
	}
}
