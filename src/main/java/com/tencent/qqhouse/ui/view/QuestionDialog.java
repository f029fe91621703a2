/*
 * Full-window notice dialog whose one button closes it. Dismissal is skipped once the activity is
 * finishing and is posted to the UI thread, so dismissSafely can be called from any thread.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class QuestionDialog extends Dialog {

    private Activity activity;

    private Button okButton;

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismissSafely();
        }
    };

    public QuestionDialog(Activity activity) {
        super(activity, R.style.Common_Dialog);
        // setup layout
        setContentView(R.layout.dlg_question_layout);
        // This must be assigned before setupWindow runs, because setupWindow passes the activity
        // to getStatusBarHeight.
        this.activity = activity;
        setupWindow();
        setCanceledOnTouchOutside(false);
        okButton = (Button) findViewById(R.id.btn_know);
        okButton.setOnClickListener(okClickListener);
    }

    /**
     * remove dialog safe
     */
    public void dismissSafely() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task because the dialog may have closed between posting and
                // running.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    private void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The window height leaves out the status bar, and the width is the full display width.
        wl.height = display.getHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        wl.width = display.getWidth();
        window.setAttributes(wl);
    }
}
