/*
 * Reuses the house-share layout as a full-screen preview for sharing a news item or an H5 message.
 * House name and price are hidden, and a content line is used instead. The constructor sizes the
 * window and wires the buttons. The caller then fills the views with showNews or showMessage and
 * sets the send listener. Cancel closes the dialog, but send only calls the listener and leaves
 * the dialog open.
 */
package com.tencent.qqhouse.im.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.model.data.JsonH5Message;
import com.tencent.qqhouse.im.model.data.JsonMessage;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.tencentmap.streetviewsdk.auth.GlobalInfo;

public class SharePreviewDialog extends Dialog {

    private CustomImageView imageView;

    private TextView contentView;

    private ImageView flagView;

    /**
     * Called on send; the dialog does not close by itself on that path.
     */
    private View.OnClickListener clickListener;

    public SharePreviewDialog(@NonNull Context context, String chatName) {
        super(context, R.style.Common_Dialog);
        super.setContentView(R.layout.dlg_im_share);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The status bar height comes from GlobalInfo.mContext, not from the constructor's
        // context.
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(GlobalInfo.mContext);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIfShowing();
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, tapping send does nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        ((TextView)findViewById(R.id.txt_chatting_name)).setText(getContext().getString(R.string.im_send_to, chatName));

        imageView = (CustomImageView) findViewById(R.id.img_house);
        // Hides the house-only fields so just the image, content line and flag remain.
        findViewById(R.id.txt_house_name).setVisibility(View.GONE);
        findViewById(R.id.txt_house_price).setVisibility(View.GONE);
        contentView = (TextView) findViewById(R.id.txt_content);
        flagView = (ImageView) findViewById(R.id.flag_img);
    }

    private void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Fills the image, title and news flag; the content line starts hidden until one of these show
     * methods runs.
     */
    public void showNews(NewsData newsData) {
        imageView.loadImage(newsData.getThumbnail(), R.drawable.list_default_image);
        contentView.setText(newsData.getTitle());
        contentView.setVisibility(View.VISIBLE);
        flagView.setBackgroundResource(R.drawable.im_share_pic_flag_news);
    }

    public void showMessage(JsonMessage message) {
        // Only type 1 is handled; any other type leaves the views as the constructor set them.
        if (message.getType() == 1) {
            JsonH5Message data = message.getH5Data();
            // TextUtils.isEmpty treats null as empty too, so a missing picture falls back to the
            // launcher icon.
            if (TextUtils.isEmpty(data.getPic())) {
                imageView.setActualResUri(R.drawable.ic_launcher);
            } else {
                imageView.loadImage(data.getPic(), R.drawable.list_default_image);
            }
            contentView.setText(data.getTitle());
            contentView.setVisibility(View.VISIBLE);
            // Messages show no flag, unlike news and houses.
            flagView.setVisibility(View.GONE);
        }
    }

    public void setSendListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
