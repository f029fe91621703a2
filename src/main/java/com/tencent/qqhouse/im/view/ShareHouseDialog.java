/*
 * Shows a full-screen preview of one house (cover image, name and price) before sharing it to a
 * chat. The constructor sizes the window, fills the views from the house and wires both buttons,
 * in that order. Send has two paths. If a custom send listener is set, the dialog closes and hands
 * the click to it. Otherwise it records an analytics event, posts a SearchHouseEvent carrying the
 * house, the source type and the session user id on the default EventBus, and then closes.
 */
package com.tencent.qqhouse.im.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.event.SearchHouseEvent;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareHouseDialog extends Dialog {

    private SearchHouse house;

    private Context context;

    private TextView nameView;

    private CustomImageView houseImage;

    private TextView houseNameView;

    private TextView priceView;

    private Button cancelButton;

    private Button sendButton;

    /**
     * Passed unchanged into the SearchHouseEvent on the default send path.
     */
    private int sourceType;

    private String chatName;

    /**
     * When set, this replaces the default analytics-and-EventBus send path completely.
     */
    private View.OnClickListener sendListener;

    public ShareHouseDialog(@NonNull Context context, SearchHouse house, String chatName, int modelSource) {
        super(context, R.style.Common_Dialog);
        super.setContentView(R.layout.dlg_im_share);
        this.context = context;
        this.house = house;
        this.chatName = chatName;
        this.sourceType = modelSource;
        if (this.house == null) {
            dismissIfShowing();
        }
        // bindListeners uses the buttons found in bindViews, so these calls must stay in this
        // order.
        adjustWindow();
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.txt_chatting_name);
        // Puts the send-to label in front of the chat name.
        nameView.setText("发送给：" + chatName);
        houseImage = (CustomImageView) findViewById(R.id.img_house);
        // Asks for the "180" variant of the cover URL through replaceUrlFileName.
        String url = HouseRequestBuilder.replaceUrlFileName(house.getFcover(), "180");
        houseImage.loadImage(url, R.drawable.list_default_image);
        houseNameView = (TextView) findViewById(R.id.txt_house_name);
        houseNameView.setText(house.getFname());
        priceView = (TextView) findViewById(R.id.txt_house_price);
        findViewById(R.id.flag_img).setBackgroundResource(R.drawable.im_share_pic_flag_house);
        String priceValue = house.getPrice_value();
        String priceUint = house.getPrice_unit();
        // A price that fails the positive-number check shows the no-price text. Otherwise the
        // formatted number is followed directly by the unit, with no space.
        if (!StringUtils.isPositiveNumber(priceValue)) {
            priceView.setText(R.string.txt_no_price);
        } else {
            priceView.setText(StringUtils.formatNumber(priceValue) + priceUint);
        }
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sendButton = (Button) findViewById(R.id.btn_send);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIfShowing();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendListener != null) {
                    // The dialog closes before the custom listener runs.
                    dismissIfShowing();
                    sendListener.onClick(view);
                } else {
                    // The default path records the share click, then posts the event for other
                    // components to send, and closes last.
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_housesshare_success_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    SearchHouseEvent event = new SearchHouseEvent(house, sourceType);
                    event.setAccountId(IMService.ImSession.userId);
                    EventBus.getDefault().post(event);
                    dismissIfShowing();
                }
            }
        });
    }

    private void adjustWindow() {
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window fills the screen width and the screen height minus the status bar.
        params.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.getStatusBarHeight(context);
        params.width = DeviceInfoUtils.getScreenWidth();
        getWindow().setAttributes(params);
    }

    /**
     * dismiss() is called only while the dialog is visible.
     */
    private void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
    /**
     * Read when send is clicked, so it can be set any time before that.
     */
    public void setSendListener(View.OnClickListener listener) {
        sendListener = listener;
    }
}
