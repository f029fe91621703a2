/*
 * Log sink for the media SDK: a lazily created singleton whose five level methods each forward the
 * tag and message to a LogUtils method and return 0.
 */
package com.tencent.qqhouse.live.view;

import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class SdkLogListener implements TVK_SDKMgr.OnLogListener {
	/**
	 * The holder class loads on the first getInstance call, so JVM class initialization creates
	 * the single instance lazily and only once.
	 */
	private static class InstanceHolder {
		public static SdkLogListener INSTANCE = new SdkLogListener();
	}

	private SdkLogListener() {
	}

	public static SdkLogListener getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public int v(String tag, String msg) {
		LogUtils.logInfo(tag, msg);
		return 0;
	}

	@Override
	public int d(String tag, String msg) {
		LogUtils.logWarn(tag, msg);
		return 0;
	}

	@Override
	public int i(String tag, String msg) {
        LogUtils.logDebug(tag, msg);
		return 0;
	}

	@Override
	public int w(String tag, String msg) {
        LogUtils.logVerbose(tag, msg);
		return 0;
	}

	@Override
	public int e(String tag, String msg) {
			LogUtils.logError(tag, msg);
		return 0;
	}
}
