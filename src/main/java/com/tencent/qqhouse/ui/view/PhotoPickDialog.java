/*
 * Presents a full-screen sheet for picking a photo from the album, taking a photo or cancelling,
 * and reports the choice to a PhotoPickListener. Each choice button calls the listener first and
 * then dismisses, and cancel only dismisses, so any button press closes the dialog. The context
 * passed in must be an Activity, because dismissSafely casts it to one.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 选择照片方式对话框
 */
public class PhotoPickDialog extends Dialog {
    private Button albumButton;
    private Button takePhotoButton;
    private Button cancelButton;

    private PhotoPickListener listener;
    private Context context;

    /**
     * context is saved before setLayout because the window height subtracts a status bar height
     * that is computed from it.
     */
    public PhotoPickDialog(@NonNull Context context) {
        super(context, R.style.Common_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_get_photo);
        setLayout();
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        albumButton = (Button) findViewById(R.id.btn_album);
        takePhotoButton = (Button) findViewById(R.id.btn_take_a_photo);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void bindListeners() {
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the dialog still closes but the choice goes unreported.
                if (listener != null) {
                    listener.onPickAlbum();
                }
                dismissSafely();
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePhoto();
                }
                dismissSafely();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
    }

    /**
     * Skips dismissal when the owning activity is finishing. Otherwise it runs dismiss on the UI
     * thread, guarded by isShowing, so calling it twice is harmless.
     */
    public void dismissSafely() {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Width is the full screen width, and height is the screen height minus the status bar.
     * Outside touches are ignored, so only the buttons close the dialog.
     */
    private void setLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(context);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(PhotoPickListener listener) {
        this.listener = listener;
    }

    public interface PhotoPickListener {
        void onTakePhoto();

        void onPickAlbum();
    }
}
