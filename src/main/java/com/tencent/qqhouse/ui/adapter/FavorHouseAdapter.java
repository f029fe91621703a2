/*
 * Binds favored-house entries from the inherited items list into recycled list rows and wires each
 * row's click targets. getView fills the texts and cover image, and picks the tag drawable and
 * which offer views show from the entry's wii type. It also attaches listeners that call the sales
 * phone, open the house detail page, or join the offer. The join path writes the adapter-wide
 * couponUrl field, then either opens a web view when a user is cached or hands the house to the
 * coupon fragment for login. openCoupon opens that web view from outside and reads whatever
 * couponUrl the latest join click or VIP choice stored.
 */
package com.tencent.qqhouse.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.GetFavorHouse;
import com.tencent.qqhouse.model.pojo.GetFavorHouseWii;
import com.tencent.qqhouse.model.pojo.HouseWiiExtraInfo;
import com.tencent.qqhouse.ui.fragment.ElectricityCouponFragment;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.CouponDialog;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

public class FavorHouseAdapter extends ListDataAdapter<GetFavorHouse> {
    /**
     * Used to inflate rows, read strings and start activities, and cast to Activity to build the
     * call and VIP dialogs, so those dialogs need an Activity here.
     */
    private Context hostContext;
    /**
     * One URL shared by all rows; each join click or VIP choice overwrites it, and
     * openCouponWebView opens nothing while it is null or empty.
     */
    private String couponUrl;
    /**
     * Asked to log in when no user is cached; only the two-argument constructor sets it.
     */
    private ElectricityCouponFragment couponFragment;

    public FavorHouseAdapter(Context context) {
        this.hostContext = context;
    }

    public FavorHouseAdapter(Context context, ElectricityCouponFragment fragment) {
        this.hostContext = context;
        couponFragment = fragment;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolderHelper holderHelper = ViewHolderHelper.from(hostContext, view, parent, R.layout.item_get_favor);
        CustomImageView imgHouse = (CustomImageView) holderHelper.getView(R.id.img_house);
        TextView tvName = (TextView) holderHelper.getView(R.id.tv_name);
        TextView tvBusiness = (TextView) holderHelper.getView(R.id.tv_business);
        TextView tvPrice = (TextView) holderHelper.getView(R.id.tv_price);
        TextView tvFavorTip = (TextView) holderHelper.getView(R.id.tv_favor_tip);
        TextView tvFavor = (TextView) holderHelper.getView(R.id.tv_favor);
        ImageView imgTag = (ImageView) holderHelper.getView(R.id.img_tag);
        ImageView img = (ImageView) holderHelper.getView(R.id.img);
        Button btnCall = (Button) holderHelper.getView(R.id.btn_call);
        Button btnParticipate = (Button) holderHelper.getView(R.id.btn_participate);
        RelativeLayout house_rr = (RelativeLayout) holderHelper.getView(R.id.rr_0);
        // With a null items list nothing is rebound, and the row returns showing whatever its
        // recycled views last held.
        if (items != null) {
            final GetFavorHouse house = items.get(position);
            imgHouse.loadImage(house.getCover(), R.drawable.bg_get_favor_housepic_default);
            // Names are shortened by screen density. At 320 dpi or more, a name over 13 characters
            // becomes its first 12 plus an ellipsis; below 320, a name over 11 becomes its first
            // 10. For example, a 14-character name at 480 dpi shows 12 characters and ..., while a
            // 12-character name at 240 dpi shows 10.
            if (320 <= DeviceInfoUtils.getDisplayMetrics(hostContext).densityDpi && house.getName().length() > 13) {
                tvName.setText(house.getName().substring(0, 12) + "...");
            } else if (320 > DeviceInfoUtils.getDisplayMetrics(hostContext).densityDpi && house.getName().length() > 11) {
                tvName.setText(house.getName().substring(0, 10) + "...");
            } else
                tvName.setText(house.getName());
            tvBusiness.setText(house.getBusinessname());
            tvPrice.setText(house.getPrice());

            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank number, even one of only spaces, makes the call button do nothing;
                    // each check works on the trimmed text.
                    if (!TextUtils.isEmpty(house.getTel().trim())) {
                        final MessageDialog dialog = new MessageDialog((Activity) hostContext);
                        // A number that isValidTel rejects still opens the dialog, but with a
                        // cannot-call message and only the cancel button.
                        if (isValidTel(house.getTel().trim())) {
                            // Commas become 转 only in the prompt text; the number actually dialed
                            // keeps its commas and only loses hyphens, so 010-1234,56 is shown as
                            // 010-1234转56 and dialed as 0101234,56.
                            String tel = house.getTel().trim().replace(",", "转");
                            dialog.setMessage(hostContext.getString(R.string.new_house_confirm_call) + tel);
                            dialog.setConfirmButton(hostContext.getString(R.string.btn_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "getdiscount_call_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                                    // The dialog is dismissed before dialing, so a failed call
                                    // leaves no dialog behind; any exception from callPhone is
                                    // only printed.
                                    dialog.dismissSafely();
                                    String tel = house.getTel().trim().replace("-", "");
                                    try {
                                        DeviceInfoUtils.callPhone(hostContext, tel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else
                            dialog.setMessage("无法拨打\n" + house.getTel().trim());
                        dialog.setCancelButton(hostContext.getString(R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissSafely();
                            }
                        });
                        dialog.show();
                    }
                }
            });

            // Each handled type sets visibility on every view because rows are recycled. An
            // unknown type logs and clears the tag image and hides the tip and price views.
            final String type = house.getWii().getType();
            switch (type) {
                // yao and moneytree share one layout: the description in the tip line, the icon
                // shown, and price plus unit in tvFavor; kan differs only in its tag drawable.
                case "yao":
                case "moneytree":
                    imgTag.setBackgroundResource(R.drawable.get_favor_tag_yao);
                    tvFavorTip.setVisibility(View.VISIBLE);
                    tvFavorTip.setText(house.getWii().getDescription());
                    img.setVisibility(View.VISIBLE);
                    tvFavor.setVisibility(View.VISIBLE);
                    tvFavor.setText(house.getWii().getPrice() + house.getWii().getUnit());
                    break;
                case "kan":
                    imgTag.setBackgroundResource(R.drawable.get_favor_tag_kan);
                    tvFavorTip.setVisibility(View.VISIBLE);
                    tvFavorTip.setText(house.getWii().getDescription());
                    img.setVisibility(View.VISIBLE);
                    tvFavor.setVisibility(View.VISIBLE);
                    tvFavor.setText(house.getWii().getPrice() + house.getWii().getUnit());
                    break;
                // quan and qiang hide the tip and its icon and put the description, not price and
                // unit, in tvFavor; the two differ only in the tag drawable.
                case "quan":
                    imgTag.setBackgroundResource(R.drawable.get_favor_tag_quan);
                    tvFavorTip.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    tvFavor.setVisibility(View.VISIBLE);
                    tvFavor.setText(house.getWii().getDescription());
                    break;
                case "qiang":
                    imgTag.setBackgroundResource(R.drawable.get_favor_tag_qiang);
                    tvFavorTip.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    tvFavor.setVisibility(View.VISIBLE);
                    tvFavor.setText(house.getWii().getDescription());
                    break;
                default:
                    imgTag.setBackgroundResource(0);
                    tvFavorTip.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    tvFavor.setVisibility(View.GONE);
                    LogUtils.logError("===== housewiilist error! =====");
                    break;
            }

            // Tapping the row body opens the detail page with this house's id.
            house_rr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostContext, HouseDetailActivity.class);
                    intent.putExtra("house_id", house.getId());
                    hostContext.startActivity(intent);
                }
            });
            btnParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "getdiscount_participate_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    // isParse records that the quan branch below already chose couponUrl, so the
                    // generic wii URL after it does not overwrite that choice.
                    boolean isParse = false;
                    if ("quan".equals(type)) {
                        GetFavorHouseWii wii = house.getWii();
                        if (wii != null) {
                            isParse = true;
                            HouseWiiExtraInfo extraInfo = wii.getExtraInfo();
                            String qqVipUrl = extraInfo != null ? extraInfo.getQq_vip() : null;
                            String videoVipUrl = extraInfo != null ? extraInfo.getVideo_vip() : null;
                            // With both VIP links present, the user picks one in a dialog that
                            // stores couponUrl and opens the page or logs in by itself, so this
                            // click stops here. With one link, that link is used; with neither,
                            // the wii's own URL is used. For example, qq_vip set and video_vip
                            // empty gives the qq_vip URL.
                            if (!TextUtils.isEmpty(qqVipUrl) && !TextUtils.isEmpty(videoVipUrl)) {
                                chooseVipUrl(house);
                                return;
                            } else if (!TextUtils.isEmpty(qqVipUrl) && TextUtils.isEmpty(videoVipUrl)) {
                                couponUrl = qqVipUrl;
                            } else if (TextUtils.isEmpty(qqVipUrl) && !TextUtils.isEmpty(videoVipUrl)) {
                                couponUrl = videoVipUrl;
                            } else {
                                couponUrl = wii.getUrl();
                            }
                        }
                    }
                    // Non-quan types take the wii's URL here; when the wii is null nothing is
                    // assigned and couponUrl keeps the value left by the previous click.
                    if (house.getWii() != null && !isParse) {
                        couponUrl = house.getWii().getUrl();
                    }
                    // Without a cached user the fragment is asked to log in for this house, and
                    // the web view is not opened on this click.
                    if (UserInfoCache.getInstance().getUserInfo() != null) {
                        openCouponWebView(house);
                    } else {
                        couponFragment.loginForFavor(house);
                    }
                }
            });
        }
        return holderHelper.getRootView();
    }

    /**
     * Opens the coupon web view for a house from outside the row; it relies on couponUrl having
     * been set by an earlier join click or VIP choice in this adapter.
     */
    public void openCoupon(GetFavorHouse house) {
        openCouponWebView(house);
    }

    private void openCouponWebView(GetFavorHouse house) {
        Intent intent;
        // Opens nothing for an empty couponUrl. A quan entry, in any letter case, opens the common
        // web view and every other type opens the shared one; both receive the URL with user sync
        // set to true.
        if (!TextUtils.isEmpty(couponUrl)) {
            if ("quan".equalsIgnoreCase(house.getWii().getType())) {
                intent = new Intent(hostContext, WebViewCommonActivity.class);
            } else {
                intent = new Intent(hostContext, WebViewSharedActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putString("webview_load_url", couponUrl);
            bundle.putBoolean("webview_user_syn", true);
            intent.putExtras(bundle);
            hostContext.startActivity(intent);
        }
    }

    /**
     * Rejects null, empty, and the exact placeholder literal below; any other string counts as
     * dialable, with no format check.
     */
    private boolean isValidTel(String telStr) {
        if (TextUtils.isEmpty(telStr)) {
            return false;
        }
        if ("售楼电话：暂无资料".equals(telStr)) {
            return false;
        }
        return true;
    }

    /**
     * Each choice in the dialog stores its own VIP link in couponUrl, then opens the web view or
     * asks the fragment to log in, and finally dismisses the dialog.
     */
    private void chooseVipUrl(final GetFavorHouse house) {
        final CouponDialog couponDialog = new CouponDialog((Activity) hostContext);
        couponDialog.setListener(new CouponDialog.CouponDialogListener() {
            @Override
            public void onQqVipClick() {
                if (house.getWii() != null && house.getWii().getExtraInfo() != null) {
                    couponUrl = house.getWii().getExtraInfo().getQq_vip();
                }
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openCouponWebView(house);
                } else {
                    couponFragment.loginForFavor(house);
                }
                couponDialog.dismissSafely();
            }

            @Override
            public void onVideoVipClick() {
                if (house.getWii() != null && house.getWii().getExtraInfo() != null) {
                    couponUrl = house.getWii().getExtraInfo().getVideo_vip();
                }
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openCouponWebView(house);
                } else {
                    couponFragment.loginForFavor(house);
                }
                couponDialog.dismissSafely();
            }
        });
        if (!couponDialog.isShowing()) {
            couponDialog.show();
        }
    }
}
