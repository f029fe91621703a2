/*
 * Builds one list row per discounted housing project. getView takes the DiscountHouse at the given
 * position in items and fills in its name, cover, shortened address, price, discount text and
 * formatted end date. It then sets three click handlers: the discount button passes the house to
 * the listener given to setListener, the phone button opens a MessageDialog that confirms and
 * places a call, and the row itself opens HouseDetailActivity. The context set in the constructor
 * is cast to Activity when the phone dialog is built.
 */
package com.tencent.qqhouse.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.DiscountHouseListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.DiscountHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;

/**
 * 类描述：优惠楼盘适配器
 */


public class DiscountHouseAdapter extends ListDataAdapter<DiscountHouse> {

    /**
     * Receives discount-button taps; while it is null, tapping the discount button does nothing,
     * not even the tracking event.
     */
    private DiscountHouseListener listener;

    public void setListener(DiscountHouseListener listener) {
        this.listener = listener;
    }

    /**
     * The inherited context field is used for layout lookup, string resources, the phone dialog
     * and starting the detail activity.
     */
    public DiscountHouseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled convertView and the item_discount layout id are handed to ViewHolderHelper,
        // and the row's child views are then fetched through it by id.
        ViewHolderHelper viewHolderHelper = ViewHolderHelper.from(context, convertView, parent, R.layout.item_discount);

        TextView txtTitle = (TextView) viewHolderHelper.getView(R.id.txt_discount_house);
        CustomImageView imgCover = (CustomImageView) viewHolderHelper.getView(R.id.discount_house_pic);
        TextView txtAddress = (TextView) viewHolderHelper.getView(R.id.txt_house_address);

        TextView txtPricePre = (TextView) viewHolderHelper.getView(R.id.txt_house_price_pre);
        TextView txtPriceValue = (TextView) viewHolderHelper.getView(R.id.txt_house_price_value);
        TextView txtPriceUnit = (TextView) viewHolderHelper.getView(R.id.txt_house_price_unit);

        TextView txtDiscountInfo = (TextView) viewHolderHelper.getView(R.id.txt_discount_info);
        TextView txtDiscountEndTime = (TextView) viewHolderHelper.getView(R.id.txt_discount_end_time);
        Button btnDiscount = (Button) viewHolderHelper.getView(R.id.button_discount_info);
        Button btnTel = (Button) viewHolderHelper.getView(R.id.button_tel);
        LinearLayout myItem = (LinearLayout) viewHolderHelper.getView(R.id.myItem);
        // When the position is out of range or the item is null, the row root is returned without
        // binding any data to its views.
        if (position >= items.size()) {
            LogUtils.logError("=== ERROR: position is WRONG! ===");
            return viewHolderHelper.getRootView();
        }

        final DiscountHouse hlHouse = items.get(position);
        if (hlHouse == null) {
            return viewHolderHelper.getRootView();
        }

        txtTitle.setText(hlHouse.getName());
        // The cover URL's file name is replaced with the "450" size token; the house list adapters
        // use "180".
        String covUrl = HouseRequestBuilder.replaceUrlFileName(hlHouse.getCover(), "450");
        imgCover.loadImage(covUrl, R.drawable.discount_item_bg);
        String address = hlHouse.getAddress();
        // Addresses longer than 50 characters are cut to the first 50 followed by six dots, so a
        // 60-character address shows 50 characters plus "......".
        if (address.length() > 50) {
            address = address.substring(0, 50) + "......";
        }
        txtAddress.setText(address);
        String pValue = hlHouse.getPrice_value();
        // If the price value fails StringUtils.isPositiveNumber, the prefix view is reused to show
        // the no-price text, and the value and unit views are hidden.
        if (StringUtils.isPositiveNumber(pValue)) {
            txtPricePre.setVisibility(View.VISIBLE);
            txtPriceValue.setVisibility(View.VISIBLE);
            txtPriceUnit.setVisibility(View.VISIBLE);
            txtPricePre.setText(hlHouse.getPrice_pre());
            pValue = StringUtils.formatNumber(pValue);
            txtPriceValue.setText(pValue);
            txtPriceUnit.setText(hlHouse.getPrice_unit());
        } else {
            txtPricePre.setVisibility(View.VISIBLE);
            txtPricePre.setText(context.getString(R.string.txt_no_price));
            txtPriceValue.setVisibility(View.GONE);
            txtPriceUnit.setVisibility(View.GONE);
        }
        String discountStr = context.getResources().getString(R.string.discout_title);
        txtDiscountInfo.setText(discountStr + ": " + hlHouse.getDiscount());
        // The end-date view starts hidden on every bind, so a recycled row does not keep an
        // earlier house's date when this house has none.
        txtDiscountEndTime.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(hlHouse.getDiscountendtime())) {
            // The end time is split on "-" into three parts, so a value "a-b-c" is shown as the
            // end-time label followed by ": a年b月c日".
            String[] str_endTime = hlHouse.getDiscountendtime().trim().split("-");
            String discount_end_time = context.getResources().getString(R.string.discount_end_time);
            String txt_start_time = discount_end_time + ": " + str_endTime[0] + "年" + str_endTime[1] + "月" + str_endTime[2] + "日";
            String txt_time = txt_start_time + "";
            txtDiscountEndTime.setText(txt_time);
            txtDiscountEndTime.setVisibility(View.VISIBLE);
        }

        btnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //添加打点
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext()
                            , "housediscount_getdiscount_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    listener.onDiscountHouse(hlHouse);
                }

            }
        });
        btnTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(hlHouse.getTel())) {
                    // The phone dialog needs an Activity, so this cast relies on the adapter
                    // having been built with an Activity context.
                    final MessageDialog dialog = new MessageDialog((Activity) context);
                    // If isValidTel rejects the number, the dialog gets no confirm button; it
                    // shows only the "无法拨打" message and the cancel button.
                    if (isValidTel(hlHouse.getTel())) {
                        // In the message, commas are replaced with 转. The number that is actually
                        // dialed is built separately when the user confirms.
                        String tel = hlHouse.getTel().replace(",", "转");
                        dialog.setMessage(context.getString(R.string.new_house_confirm_call) + tel);
                        dialog.setConfirmButton(context.getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加打点
                                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext()
                                        , "housediscount_call_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                                // The dialog is dismissed before dialing, so it is already closed
                                // when the call screen opens.
                                dialog.dismissSafely();

                                // The dialed number is the raw tel, trimmed of surrounding
                                // whitespace and with all hyphens removed, so "010-1234" becomes
                                // "0101234"; commas are kept.
                                String phone = hlHouse.getTel().trim().replace("-", "");
                                // Any exception from callPhone is caught and its stack trace
                                // printed, so a failed call does not propagate out of the click
                                // handler.
                                try {
                                    DeviceInfoUtils.callPhone(context, phone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        String tel = "无法拨打\n" + hlHouse.getTel();
                        dialog.setMessage(tel);
                    }

                    // Cancel is added in both branches, so every dialog can be closed.
                    dialog.setCancelButton(context.getString(R.string.btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismissSafely();
                        }
                    });
                    dialog.show();
                }

            }
        });
        myItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HouseDetailActivity.class);
                // The detail screen receives the numeric hid converted to a string under the
                // "house_id" key.
                intent.putExtra("house_id", Integer.toString(hlHouse.getHid()));

                context.startActivity(intent);
                //添加打点
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext()
                        , "housediscount_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        return viewHolderHelper.getRootView();
    }

    /**
     * Returns false for null or empty text, or for text exactly equal to the fixed no-data phone
     * string; the caller has already ruled out empty text.
     */
    private boolean isValidTel(String tel) {
        return !(TextUtils.isEmpty(tel) || "售楼电话：暂无资料".equals(tel));
    }
}
