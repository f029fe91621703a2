/*
 * Full-window share picker in which each item closes the dialog and passes a fixed key string,
 * such as "WEIXIN" or "QQ", to a StringSelectListener. The constructor flags choose which of the
 * two optional items, browser and IM, appear, and an invisible placeholder fills the gap. The
 * cancel button only closes the dialog.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class ShareDialog extends Dialog {

    private Activity activity;

    private Button cancelButton;

    private TextView weixinItem;

    private TextView qqItem;

    private TextView friendsItem;

    private TextView qqZoneItem;

    private TextView browserItem;
    private TextView imItem;

    private StringSelectListener shareListener;
    /**
     * Bit 0 turns on the browser item and bit 1 the IM item; other bits are ignored.
     */
    private int shareFlags;

    public ShareDialog(Activity activity, int flags) {
        super(activity, R.style.Share_Dialog);
        this.activity = activity;
        this.shareFlags = flags;
        setContentView(R.layout.dlg_openplatform_layout); // setup layout
        setupWindow();
        setCanceledOnTouchOutside(false);
        initViews();
        bindClicks();
    }

    private void initViews() {
        weixinItem = (TextView) findViewById(R.id.item_weixin);
        qqItem = (TextView) findViewById(R.id.item_qq);
        friendsItem = (TextView) findViewById(R.id.item_friends);
        qqZoneItem = (TextView) findViewById(R.id.item_qqzone);
        browserItem = (TextView) findViewById(R.id.item_browser);
        imItem = (TextView) findViewById(R.id.item_im);

        // Example: flags 2 (binary 10) gives isBrowserShow false and isImShow true, and flags 3
        // makes both true.
        boolean isBrowserShow = (shareFlags & 0x1) == 1;
        boolean isImShow = ((shareFlags >> 1) & 0x1) == 1;
        TextView placeHoder = (TextView) findViewById(R.id.item_placeHolder);

        // The four conditions cover each combination exactly once. When one optional item is
        // shown, the other is GONE and the INVISIBLE placeholder holds its slot.
        if (isBrowserShow && !isImShow) {
            browserItem.setVisibility(View.VISIBLE);
            imItem.setVisibility(View.GONE);
            placeHoder.setVisibility(View.INVISIBLE);
        }
        if (!isBrowserShow && isImShow) {
            browserItem.setVisibility(View.GONE);
            imItem.setVisibility(View.VISIBLE);
            placeHoder.setVisibility(View.INVISIBLE);
        }

        // With neither item shown, the browser item is INVISIBLE rather than GONE, so it and the
        // placeholder both still take up space.
        if (!isBrowserShow && !isImShow) {
            browserItem.setVisibility(View.INVISIBLE);
            imItem.setVisibility(View.GONE);
            placeHoder.setVisibility(View.INVISIBLE);
        }

        // With both items shown, the placeholder is GONE and takes no space.
        if (isBrowserShow && isImShow) {
            browserItem.setVisibility(View.VISIBLE);
            imItem.setVisibility(View.VISIBLE);
            placeHoder.setVisibility(View.GONE);
        }

        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void bindClicks() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        weixinItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks arrive on the UI thread, so the dialog is dismissed at once, before the
                // listener is told.
                dismissSafely();
                onShareSelected("WEIXIN");
            }
        });
        qqItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissSafely();
                onShareSelected("QQ");
            }
        });
        friendsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissSafely();
                onShareSelected("FRIENDS");
            }
        });
        qqZoneItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissSafely();
                onShareSelected("QQZONE");
            }
        });
        browserItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
                onShareSelected("BROWSER");
            }
        });

        imItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
                onShareSelected("SHARE_TO_IM");
            }
        });
    }

    /**
     * Skipped once the activity is finishing; the dismissal is posted to the UI thread and checks
     * isShowing when it runs.
     */
    public void dismissSafely() {
        if (!activity.isFinishing()) {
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

    /**
     * With no listener set, a selection only closes the dialog.
     */
    private void onShareSelected(String shareApp) {
        if (shareListener != null) {
            shareListener.onSelected(shareApp);
        }
    }

    private void setupWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Covers the screen below the status bar.
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
    }

    public void setShareListener(StringSelectListener shareListener) {
        this.shareListener = shareListener;
    }

}
