/*
 * Builds an alert dialog with a title, a message, an optional success icon, and cancel and confirm
 * buttons, sized to the screen width by the screen height minus the status bar. The constructor
 * inflates the layout, binds the views and gives both buttons one listener that dismisses through
 * dismissSafely. Callers then fill in text with the setters and may replace a button's listener. A
 * replacement listener no longer dismisses, so it must call dismissSafely itself if the dialog
 * should close.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class MessageDialog extends Dialog {
    private Button cancelButton = null;
    private Button confirmButton = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private ImageView successIcon = null;
    private Activity activity = null;

    public MessageDialog(final Activity activity) {
        super(activity, R.style.Common_Dialog);
        setContentView(R.layout.dlg_alert_layout);
        this.activity = activity;
        adjustWindowSize();
        setCanceledOnTouchOutside(false);

        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        titleView = (TextView) findViewById(R.id.txt_title);
        messageView = (TextView) findViewById(R.id.txt_msg);
        successIcon = (ImageView) findViewById(R.id.img_succ);
    }

    private void bindClickListeners() {
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        };

        cancelButton.setOnClickListener(dismissClickListener);
        confirmButton.setOnClickListener(dismissClickListener);
    }

    /**
     * A null or empty title falls back to the default title string. Either way the title is made
     * visible, which undoes an earlier setSuccess(true).
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.dialog_title_msg);
        }
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Success shows the icon in place of the title; false shows the title and hides the icon. A
     * later setTitle makes the title visible again next to the icon.
     */
    public void setSuccess(boolean success) {
        successIcon.setVisibility(success ? View.VISIBLE : View.GONE);
        titleView.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Empty text falls back to the default cancel label. A null listener keeps the current one,
     * which is the dismissing listener unless it was replaced. Unlike setConfirmButton, this also
     * forces the cancel button visible.
     */
    public void setCancelButton(String buttonText, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(buttonText)) {
            cancelButton.setText(buttonText);
        } else {
            cancelButton.setText(R.string.btn_cancel);
        }

        if (null != listener) {
            cancelButton.setOnClickListener(listener);
        }

        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Passing null keeps whichever confirm listener is already attached, by default the dismissing
     * one.
     */
    public void setConfirmText(String buttonText) {
        setConfirmButton(buttonText, null);
    }

    /**
     * Empty text falls back to the default OK label, and a null listener leaves the current
     * listener in place. The button's visibility is not touched here.
     */
    public void setConfirmButton(String buttonText, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        } else {
            confirmButton.setText(R.string.btn_ok);
        }

        if (null != listener) {
            confirmButton.setOnClickListener(listener);
        }
    }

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

    private void adjustWindowSize() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        lp.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(lp);
    }
}
