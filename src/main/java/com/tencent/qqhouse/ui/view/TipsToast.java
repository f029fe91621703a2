/*
 * Shows short centred toasts built from one shared custom view with an optional icon. The single
 * Toast is created on the first getInstance call through the holder class and is reused, so each
 * show replaces the text and icon of the same toast. showSuccess, showError, showWarning and
 * showSmile show only when DeviceInfoUtils.hasActiveSession() is true; showSmileAlways and
 * showNeutral skip that check.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 吐司
 */
public class TipsToast {
    private Toast toast;
    private TextView messageView;
    private ImageView icon;

    /**
     * Inflates the layout with the context from AppManager and centres the toast with no offset.
     */
    private TipsToast() {
        View v = View.inflate(AppManager.getInstance().getContext(), R.layout.layout_tips, null);
        icon = (ImageView) v.findViewById(R.id.tips_icon);
        messageView = (TextView) v.findViewById(R.id.tips_msg);
        Context ctx = AppManager.getInstance().getContext();
        toast = new Toast(ctx);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static TipsToast getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A resId of -1 hides the icon; any other value is used as the icon drawable.
     */
    private void show(String msg, int resId, int duration) {
        if (-1 == resId) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
        messageView.setText(msg);
        toast.setDuration(duration);
        toast.show();
    }

    public void showSuccess(String msg) {
    	if (DeviceInfoUtils.hasActiveSession()) {
    	    show(msg, R.drawable.tips_success, Toast.LENGTH_SHORT);
    	}
    }

    public void showError(String msg) {
    	if (DeviceInfoUtils.hasActiveSession()) {
    	    show(msg, R.drawable.tips_error, Toast.LENGTH_SHORT);
    	}
    }

    public void showWarning(String msg) {
    	if (DeviceInfoUtils.hasActiveSession()) {
    	    show(msg, R.drawable.tips_warning, Toast.LENGTH_SHORT);
    	}
    }

    public void showSmile(String msg) {
    	if (DeviceInfoUtils.hasActiveSession()) {
    	    show(msg, R.drawable.tips_smile, Toast.LENGTH_SHORT);
    	}
    }
    
    // 笑脸, 不检查 hasActiveSession, 总是显示
    public void showSmileAlways(String msg) {
		show(msg, R.drawable.tips_smile, Toast.LENGTH_SHORT);
    }

    /**
     * Passes -1, so no icon is shown, and it skips the session check.
     */
    public void showNeutral(String msg) {
        show(msg, -1, Toast.LENGTH_SHORT);
    }
    
    /**
     * 延迟初始化的单例持有者
     */
    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, which is the first getInstance call; JVM
         * class initialization creates it only once.
         */
        private static final TipsToast INSTANCE = new TipsToast();
    }
}
