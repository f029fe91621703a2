/*
 * Full-window loading dialog with one message line, tied to the activity that created it. It is
 * neither shown nor dismissed while that activity is finishing, and back presses can be blocked.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class LoadingDialog extends Dialog {

    private Activity activity;

    private TextView messageView;

    private boolean backDisabled;

    public LoadingDialog(Activity context) {
        super(context, R.style.Loading_Dialog);
        this.activity = context;
        setContentView(R.layout.dlg_loading_layout);
        resizeWindow();
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.txt_loading_msg);
    }

    public void showMessage(String message) {
        // A null or empty message keeps the text already displayed.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // The text is still updated when showing is skipped because the activity is finishing or
        // hasActiveSession returns false.
        if (activity.isFinishing() || !DeviceInfoUtils.hasActiveSession()) {
            return;
        }
        show();
    }

    public void dismissSafely() {
        if (activity == null || activity.isFinishing() || !isShowing()) {
            return;
        }
        dismiss();
    }

    private void resizeWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The height is the screen height minus the status bar.
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
    }

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }

    @Override
    public void onBackPressed() {
        // While disabled, back presses are swallowed and the dialog stays open.
        if (!backDisabled) {
            super.onBackPressed();
        }
    }

    /**
     * Unlike showMessage, this sets any text, even empty, and does not show the dialog.
     */
    void setMessage(String message) {
        messageView.setText(message);
    }
}
