/*
 * Makes the status bar match the app's top bar, choosing the method by API level. On 21 and above
 * the window draws the bar's background and sets its color. On 19 and 20 the bar is made
 * translucent, the content is padded below it, and a colored view of status-bar height is laid
 * across the top of the decor view. Below 19, or when the flag ends up false, nothing changes.
 */
package com.tencent.qqhouse.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.qqhouse.R;

public class StatusBarUtil {
    /**
     * 透明状态栏就是把整个界面往上移,因此最外层布局可以显示到状态栏处
     */
    public static void setTranslucentStatus(Activity activity, boolean flag) {
        boolean needFitSystemWindow = flag;
        String systemInfo = Build.BRAND;
        // Even when flag is true, this Build.BRAND check can clear it, and then every change below
        // is skipped.
        if (!TextUtils.isEmpty(systemInfo) && systemInfo.contains("")) {
            needFitSystemWindow = false;
        }
        if (needFitSystemWindow) {
            if (Build.VERSION.SDK_INT >= 21) {//5.0及以上
                Window window = activity.getWindow();
                // The translucent flag is cleared because a color set with setStatusBarColor only
                // shows when the window draws system bar backgrounds and the bar is not
                // translucent.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(""));
            } else if (Build.VERSION.SDK_INT >= 19) {//4.4
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Reads the first child of the content view, so setContentView must already have
                // run; otherwise the child is null and the next line throws.
                ViewGroup contentChild = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                        .getChildAt(0);
                // fitsSystemWindows pads this child by the status-bar height so the content starts
                // below the translucent bar, and clipToPadding keeps the child from drawing into
                // that padding.
                contentChild.setFitsSystemWindows(true);
                contentChild.setClipToPadding(true);
                // 在顶部补一个与状态栏等高的色块
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                statusBarView.setBackgroundResource(R.color.top_bar_bg_color);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtils.getStatusBarHeight(activity));
                params.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(params);
                // Each call adds one more view, so this path should run once per activity.
                decorView.addView(statusBarView);
            }
        }
    }
}
