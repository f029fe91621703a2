/*
 * Shows a full-screen-width dialog that outside touches don't close, whose only button dismisses
 * it. Its height is the screen height minus the status bar. The constructor sets the content first
 * because findViewById in bindViews needs the inflated layout. It stores the activity, which is
 * used both for the status bar height and for dismissal.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class CityNotOnlineDialog extends Dialog {

    private Button okButton;
    private Activity activity;

    public CityNotOnlineDialog(@NonNull Activity activity) {
        super(activity, R.style.Common_Dialog);
        setContentView(R.layout.dlg_city_not_online);
        this.activity = activity;
        adjustWindowSize();
        setCanceledOnTouchOutside(false);
        bindViews();
        bindClickListener();
    }

    private void bindViews() {
        okButton = (Button) findViewById(R.id.btn_ok);
    }

    private void bindClickListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
            }
        });
    }

    private void adjustWindowSize() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        lp.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * Dismissal is posted to the activity's UI thread and happens only while the activity is not
     * finishing and the dialog is still showing, so repeated calls after the first dismissal do
     * nothing.
     */
    public void dismissSafely() {
        if (null != activity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }
}
