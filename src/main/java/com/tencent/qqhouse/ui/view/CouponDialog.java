/*
 * Shows a full-width coupon dialog with two choice buttons and a close image, and passes button
 * clicks to a CouponDialogListener the caller supplies. The constructor inflates the layout, sizes
 * the window, looks up the views and wires the clicks, in that order. The two buttons only notify
 * the listener and leave the dialog open. The close image is the only control here that dismisses
 * it, through dismissSafely.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class CouponDialog extends Dialog {
    private Button qqVipButton;
    private Button videoVipButton;
    private ImageView closeImage;

    private Activity activity;

    private CouponDialogListener listener;

    public void setListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    /**
     * activity is stored before setLayout runs because the height calculation reads the status bar
     * height from it. setContentView must come before bindViews so that findViewById can find the
     * inflated views.
     */
    public CouponDialog(Activity activity) {
        super(activity, R.style.Common_Dialog);
        setContentView(R.layout.dlg_get_elic_coupon);
        this.activity = activity;
        setLayout();
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        qqVipButton = (Button) findViewById(R.id.btn_QQ_vip);
        videoVipButton = (Button) findViewById(R.id.btn_video_vip);
        closeImage = (ImageView) findViewById(R.id.img_close);
    }

    private void bindListeners() {
        qqVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is tolerated: the click is simply ignored and the dialog stays
                // open.
                if (listener != null) {
                    listener.onQqVipClick();
                }
            }
        });

        videoVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoVipClick();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
    }

    /**
     * Height is the screen height minus the status bar height, so the dialog covers everything
     * below the status bar. Touching outside it does not cancel it.
     */
    private void setLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when activity is null or finishing. Otherwise it posts to the UI thread and
     * dismisses only if the dialog is still showing, so a repeated call or a call before show is
     * harmless.
     */
    public void dismissSafely() {
        if (activity != null && !activity.isFinishing()) {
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

    public interface CouponDialogListener {
        void onQqVipClick();

        void onVideoVipClick();
    }
}
