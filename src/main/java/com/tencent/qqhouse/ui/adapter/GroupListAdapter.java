/*
 * Renders group-buy entries as list rows whose controls depend on which activity hosts the
 * adapter. For each group, getView sets the name and sign-up count and rebuilds one child row per
 * house with price text and a click callback. It also collects valid house coordinates into one
 * static map image and chooses sign-up controls from the group's status. Clicks either start an
 * activity directly (group detail, group map) or go out through listener fields the host sets,
 * which may stay null. The first bound row's bottom padding is cached so the last row's changed
 * padding can be undone when that view is recycled.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.GroupPositionListener;
import com.tencent.qqhouse.listener.IntListener;
import com.tencent.qqhouse.listener.StringResultListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupHouse;
import com.tencent.qqhouse.model.pojo.ResponseStatus;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.AlreadyGroupActivity;
import com.tencent.qqhouse.ui.main.GroupActivity;
import com.tencent.qqhouse.ui.main.GroupDetailActivity;
import com.tencent.qqhouse.ui.main.GroupMapActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends ListDataAdapter<Group> {
    private static final String TAG = GroupListAdapter.class.getSimpleName();
    /**
     * Callbacks the host sets; each is null-checked before use, so an unset listener just skips
     * that callback.
     */
    private GroupPositionListener onSignupClickListener;
    private StringResultListener onHouseClickListener;
    private IntListener onItemLongClickListener;
    /**
     * Bottom padding read once from the first row bound, used to restore recycled rows after the
     * last-row change; -1 means it has not been read yet.
     */
    private int itemPaddingBottom = -1;

    public GroupListAdapter(Context context) {
        // Sets the context field inherited from ListDataAdapter; its runtime type decides the
        // long-click and sign-up behaviour in getView.
        this.context = context;
    }

    public void setOnSignupClickListener(GroupPositionListener onSignupClickListener) {
        this.onSignupClickListener = onSignupClickListener;
    }

    public void setOnHouseClickListener(StringResultListener onHouseClickListener) {
        this.onHouseClickListener = onHouseClickListener;
    }

    public void setOnItemLongClickListener(IntListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolderHelper holderHelper = ViewHolderHelper.from(context, view, parent, R.layout.item_group_list);
        TextView tvName = (TextView) holderHelper.getView(R.id.item_group_list_name);
        TextView tvSignNumber = (TextView) holderHelper.getView(R.id.item_group_list_sign_number);
        CustomImageView imgMap = (CustomImageView) holderHelper.getView(R.id.item_group_list_map);
        LinearLayout containerLayout = (LinearLayout) holderHelper.getView(R.id.item_group_list_container);
        RelativeLayout btnContainerLayout = (RelativeLayout) holderHelper.getView(R.id.item_group_list_btn_container);
        RelativeLayout signContainerLayout = (RelativeLayout) holderHelper.getView(R.id.item_group_list_sign_container);
        ViewGroup alreadySignupLayout = (ViewGroup) holderHelper.getView(R.id.item_group_list_already_signup);
        Button btnSignup = (Button) holderHelper.getView(R.id.item_group_list_signup);
        final Group group = items.get(position);
        // A null group skips all binding and returns the row unchanged.
        if (group != null) {
            tvName.setText(group.getName());
            // The count and label become two colored font spans, which Html.fromHtml turns into
            // one styled text.
            tvSignNumber.setText(Html.fromHtml(String.format("<font color=\"#1CB6D0\">%1$s</font><font color=\"#6D6D6D\">%2$s</font>", group.getSignednum(), context.getString(R.string.group_list_sign_number))));
            holderHelper.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_list_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("group", group);
                    context.startActivity(intent);
                }
            });
            // Long press is wired only when the host is AlreadyGroupActivity, and it returns true,
            // consuming the press even when no listener is set.
            if (context instanceof AlreadyGroupActivity) {
                holderHelper.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onInt(position);
                        }
                        return true;
                    }
                });
            }
            List<GroupHouse> houses = group.getHouses();
            List<ResponseStatus> gotoMapHouses = new ArrayList<>();
            // Clearing first keeps a recycled row from showing the houses of the group it
            // displayed before, since a new child is inflated for every house on each bind.
            containerLayout.removeAllViews();
            for (final GroupHouse house : houses) {
                View childView = LayoutInflater.from(context).inflate(R.layout.item_group_list_house, containerLayout, false);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each house row gets a 7 dp top margin, converted to pixels.
                param.setMargins(0, DeviceInfoUtils.dp2px(7), 0, 0);
                childView.setLayoutParams(param);
                TextView tvHouseName = (TextView) childView.findViewById(R.id.item_group_list_house_name);
                TextView tvHousePrice = (TextView) childView.findViewById(R.id.item_group_list_house_price);
                tvHouseName.setText(house.getName());
                String priceValue = house.getPrice_value();
                String pricePre = house.getPrice_pre();
                String priceUnit = house.getPrice_unit();
                // A price that StringUtils.isPositiveNumber accepts is shown as prefix, value and
                // unit, but when getScreenWidth is 480 or less the prefix span is left empty. Any
                // other price shows only the no-price text in the last span.
                if (StringUtils.isPositiveNumber(priceValue)) {
                    if (DeviceInfoUtils.getScreenWidth() <= 480) {
                        tvHousePrice.setText(Html.fromHtml(String.format("<font color=\"#6D6D6D\">%1$s</font><font color=\"#F88937\">%2$s</font><font color=\"#6D6D6D\">%3$s</font>", "", priceValue, priceUnit)));
                    } else {
                        tvHousePrice.setText(Html.fromHtml(String.format("<font color=\"#6D6D6D\">%1$s</font><font color=\"#F88937\">%2$s</font><font color=\"#6D6D6D\">%3$s</font>", pricePre, priceValue, priceUnit)));
                    }
                } else {
                    tvHousePrice.setText(Html.fromHtml(String.format("<font color=\"#6D6D6D\">%1$s</font><font color=\"#F88937\">%2$s</font><font color=\"#6D6D6D\">%3$s</font>", "", "", context.getString(R.string.txt_no_price))));
                }
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onHouseClickListener != null) {
                            onHouseClickListener.onResult(house.getId());
                        }
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    }
                });
                containerLayout.addView(childView);
                String lat = house.getLat();
                String lng = house.getLng();
                // Only coordinates that MapUtils accepts are collected; each is packed into a
                // ResponseStatus with latitude as message and longitude as code, the list type
                // getStaticMapUrl takes.
                if (MapUtils.isValidLatLng(lat, lng)) {
                    ResponseStatus status = new ResponseStatus();
                    status.setMessage(lat);
                    status.setCode(lng);
                    gotoMapHouses.add(status);
                }
            }

            // One static map image covers every collected house of the group; tapping it opens the
            // map activity with the whole group.
            String url = HouseRequestBuilder.getStaticMapUrl(gotoMapHouses);
            imgMap.loadImage(url, R.drawable.map_default_image);
            imgMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupMapActivity.class);
                    intent.putExtra("group", group);
                    context.startActivity(intent);
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_map_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                }
            });

            // Status 0 with end time 0 shows an enabled button tagged with this position. Status 1
            // hides the button and shows the signed-up view. Anything else, such as status 0 with
            // a nonzero end time or status 2, shows a disabled ended button. Tag -1 marks rows
            // with no usable position.
            if (context instanceof GroupActivity) {
                btnContainerLayout.setVisibility(View.VISIBLE);
                signContainerLayout.setVisibility(View.GONE);
                if (group.getSignupstatus() == 0 && group.getSignuptimeend() == 0) {
                    btnSignup.setVisibility(View.VISIBLE);
                    alreadySignupLayout.setVisibility(View.GONE);
                    btnSignup.setText(R.string.btn_to_signup);
                    btnSignup.setEnabled(true);
                    btnSignup.setTag(position);
                } else if (1 == group.getSignupstatus()) {
                    btnSignup.setVisibility(View.GONE);
                    btnSignup.setTag(-1);
                    alreadySignupLayout.setVisibility(View.VISIBLE);
                } else {
                    btnSignup.setEnabled(false);
                    btnSignup.setText(R.string.btn_signup_end);
                    btnSignup.setVisibility(View.VISIBLE);
                    btnSignup.setTag(-1);
                    alreadySignupLayout.setVisibility(View.GONE);
                }
                // The listener reads the position from the button tag at click time, so it gets
                // the value the latest bind stored.
                btnSignup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSignupClickListener != null) {
                            onSignupClickListener.onGroupPosition(group, (Integer) v.getTag());
                        }
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_baoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    }
                });
            } else if (context instanceof AlreadyGroupActivity) {
                btnContainerLayout.setVisibility(View.GONE);
                signContainerLayout.setVisibility(View.VISIBLE);
            }

            // the last item gets a bottom padding equal to its top padding
            View v = holderHelper.getRootView();
            // Read before any padding change in this adapter, so the cached value is the layout's
            // own bottom padding rather than a last-row override.
            if (itemPaddingBottom < 0) {
                itemPaddingBottom = v.getPaddingBottom();
            }
            // Other rows get the cached bottom back. For example, with top 10 and cached bottom 4,
            // the last row gets 10 and 10, and the same view recycled into a middle slot returns
            // to 10 and 4.
            if (position == getCount() - 1) {
                int top = v.getPaddingTop();
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), top);
            } else {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), itemPaddingBottom);
            }
        }
        return holderHelper.getRootView();
    }
}
