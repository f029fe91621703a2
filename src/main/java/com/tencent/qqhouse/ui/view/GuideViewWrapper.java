/*
 * Lazily created singleton that puts a full-screen GuideView into a system overlay window through
 * WindowManager. setShown(true) resets the guide to its first page and adds the view, while the
 * guide's forward click or setShown(false) removes it. The shown flag holds the requested state,
 * so onPause and onStop take the window down but keep the flag set, and onResume adds the window
 * back.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqhouse.c.VersionPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.LogUtils;

public class GuideViewWrapper {

    /**
     * The holder class delays building the instance, and its GuideView, until getInstance is first
     * called, and class loading makes that happen once.
     */
    private static final class SingletonHolder {

        private static final GuideViewWrapper INSTANCE = new GuideViewWrapper();
    }

    public static final GuideViewWrapper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean shown;
    private GuideView guideView;
    private WindowManager windowManager;

    private GuideViewWrapper() {
        guideView = new GuideView(AppManager.getInstance().getContext());
        guideView.setForwardClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setShown(false);
            }
        });
    }

    public void setShown(boolean shown) {
        if (shown) {
            if (!this.shown) {
                guideView.showFirstPage();
                show();
                // Overwrites the parameter, so the stored flag ends up true only if show() really
                // attached the view; when addView fails the flag stays false.
                shown = guideView.getParent() != null;
            }
        } else {
            hide();
        }
        this.shown = shown;
    }

    public boolean isShown() {
        return this.shown;
    }

    private void show() {
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE);
            windowManager = (WindowManager) AppManager.getInstance().getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.TRANSPARENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Replaces the TYPE_PHONE given to the constructor, so the window is added as
            // TYPE_SYSTEM_ALERT; FLAG_NOT_FOCUSABLE lets key input reach the window underneath.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Stops a repeated show, for example from onResume, from adding the same view twice.
            if (guideView.getParent() == null) {
                windowManager.addView(guideView, params);
            }
            // Stores fixed values through VersionPrefs each time show runs, even when the view was
            // already attached.
            VersionPrefs.setUpdateVersionCode(365);
            VersionPrefs.setSplashVersion(360);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("WRONG:GuideViewWrapper#show is ERROR!");
        }
    }

    private void hide() {
        // windowManager is set only after show has run, and checking the parent skips removal when
        // the view is not attached.
        if (windowManager != null && guideView.getParent() != null) {
            windowManager.removeView(guideView);
        }
    }

    public void onResume() {
        if (shown) {
            show();
        }
    }

    public void onPause() {
        if (shown) {
            hide();
        }
    }

    public void onStop() {
        if (shown) {
            hide();
        }
    }

}
