/*
 * Enum singleton that registers and unregisters the device with the XG push service. registerXG
 * turns debug off, sets the access id and key, then starts registration. unregisterXG reverses the
 * registration. registerPush wraps registerXG so that any exception is printed instead of thrown
 * to the caller.
 */
package com.tencent.qqhouse.managers;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.LogUtils;

/**
 * 消息推送管理器
 */
public enum PushManager {
    /**
     * The single enum constant means the JVM creates exactly one instance.
     */
    INSTANCE;

    private static String TAG = "PushManager";

    public static final String PUSH_FROM_IGEXIN = "gexin";
    public static final String PUSH_FROM_BAIDU = "baidu";
    public static final String PUSH_FROM_JPUSH = "jpush";

    public void registerXG() {
        // Debug, access id and key are set before registerPush, so the registration uses them.
        XGPushConfig.enableDebug(AppManager.getInstance().getContext(), false);
        XGPushConfig.setAccessId(AppManager.getInstance().getContext(), 0L);
        XGPushConfig.setAccessKey(AppManager.getInstance().getContext(), "YOUR_XG_ACCESS_KEY");
        LogUtils.logDebug(TAG, "=== 信鸽注册 正式 Key ===");

        // Both callbacks are empty, so the outcome of registration is neither logged nor retried.
        XGPushManager.registerPush(AppManager.getInstance().getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    public void unregisterXG() {
        // As in registerXG, the unregister result is ignored.
        XGPushManager.unregisterPush(AppManager.getInstance().getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    /**
     * Any exception from registerXG is printed and swallowed, so callers never see a registration
     * failure.
     */
    public void registerPush(String type) {
        try {
            registerXG();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
