/*
 * Binds house update messages to rows that show a time, an unread marker, a type tag and a title,
 * plus a house card with image, name, address and prices when the message carries house info. Type
 * 7 and type 8 messages get their own tag drawable and title colour and hide the content text.
 * Every other type shows the content and makes it tappable, opening a news page at the message
 * URL. Tapping the house card opens the house detail screen. Both taps record an analytics event
 * and call markAsRead first; when the item is flagged 1, markAsRead clears the flag, refreshes the
 * list and notifies the MessageReadListener.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HouseNewsActivity;
import com.tencent.qqhouse.utils.ViewHolderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HouseMessageAdapter extends ListDataAdapter<HouseMessage.HouseMessageItemInfo> {

    /**
     * Told the message id whenever markAsRead changes that message's read flag from 1 to 0.
     */
    public interface MessageReadListener {
        void onHouseClicked(String id);
    }

    private MessageReadListener readListener;
    /**
     * These view fields hold the row being bound; each getView call overwrites them.
     */
    private TextView updateTimeView;
    private ImageView unreadIcon;
    private ImageView tagIcon;
    private TextView titleView;
    private TextView contentView;
    private ImageView dividerView;
    private RelativeLayout houseInfoLayout;
    private CustomImageView houseImage;
    private TextView houseNameView;
    private TextView houseAddressView;
    private TextView priceView;
    private TextView originalPriceView;

    /**
     * Two-digit month and day followed by 24-hour hour and minute, with two spaces between them;
     * one formatter instance serves every row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日  HH:mm", Locale.CHINA);

    private Context context7;

    /**
     * The context must be a BaseActivity, because openHouseDetail and openHouseNews cast it to
     * call overridePendingTransition.
     */
    public HouseMessageAdapter(Context context) {
        this.context7 = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper viewHolder = ViewHolderHelper.from(context7, convertView, parent, R.layout.item_house_message_list);
        updateTimeView = viewHolder.getView(R.id.txt_msg_upate_time);
        unreadIcon = viewHolder.getView(R.id.img_unread_new_message);
        tagIcon = viewHolder.getView(R.id.img_message_tag_type);
        titleView = viewHolder.getView(R.id.txt_house_msg_title);
        contentView = viewHolder.getView(R.id.txt_house_msg_content);
        dividerView = viewHolder.getView(R.id.img_content_divider);
        houseInfoLayout = viewHolder.getView(R.id.rlt_house_info);
        houseImage = viewHolder.getView(R.id.img_house_pic);
        houseNameView = viewHolder.getView(R.id.txt_house_name);
        houseAddressView = viewHolder.getView(R.id.txt_house_address);
        priceView = viewHolder.getView(R.id.txt_house_price);
        originalPriceView = viewHolder.getView(R.id.txt_house_original_price);

        final HouseMessage.HouseMessageItemInfo item = getItem(position);
        if (item != null) {
            item.getId();
            final int type = item.getType();
            String update_time = item.getTime(); // 秒
            int isReaded = item.getRead();
            int isClick = item.getClick_status();
            String title = item.getTitle();
            final String url = item.getUrl();
            String content = item.getContent();

            // Long.valueOf throws on a null or non-numeric time; the catch then blanks the time
            // text instead of letting the row fail.
            try {
                long time = Long.valueOf(update_time);
                //将秒变成毫秒 *1000
                Date d = new Date(time * 1000);
                updateTimeView.setText(dateFormat.format(d));
            } catch (Exception e) {
                updateTimeView.setText("");
            }

            // The marker shows only when read is 1 and click status is not 1; a read value of 0 or
            // a click status of 1 hides it. markAsRead turns a 1 into 0, which hides the marker on
            // the refresh it triggers.
            if ((isReaded == 0) || (isClick == 1)) {
                unreadIcon.setVisibility(View.GONE);
            } else {
                unreadIcon.setVisibility(View.VISIBLE);
            }
            titleView.setText(title);
            contentView.setText(content);

            HouseMessage.InnerHouseInfo houseinfo = item.getHouseinfo();
            // Without house info the card is hidden; with it, the card is filled and given a
            // listener, replaced on each bind so it captures this row's item, type and house id.
            if (houseinfo != null) {
                final String houseId = houseinfo.getId();
                String cover = houseinfo.getCover();
                String name = houseinfo.getName();
                String address = houseinfo.getAddress();
                String price = houseinfo.getPrice();
                String preprice = houseinfo.getPreprice();
                houseInfoLayout.setVisibility(View.VISIBLE);
                houseImage.setImageUrl(cover, R.drawable.list_default_image);
                houseNameView.setText(name);
                houseAddressView.setText(address);
                priceView.setText(price);
                // The original price always gets the "原价:" prefix, but only the type 7 branch
                // below makes it visible.
                originalPriceView.setText("原价:" + preprice);
                houseInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracked event name depends on the type: one name for type 7, one for
                        // type 8 and a general name for all the rest.
                        if (type == 7) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedynamic_prireducedy_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        } else if (type == 8) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedynamic_newhouseopendy_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        } else {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedynamic_housedynamic_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        }
                        // The message is marked read before navigating, so the refresh and
                        // listener call happen even when houseId is empty and nothing opens.
                        markAsRead(item);
                        if (!TextUtils.isEmpty(houseId)) {
                            openHouseDetail(houseId);
                        }
                    }
                });
            } else {
                houseInfoLayout.setVisibility(View.GONE);
            }

            // Each branch sets the tag, the title colour and the visibility of content, divider
            // and original price, so a recycled row keeps nothing from a message of another type.
            if (type == 7) {
                tagIcon.setBackgroundResource(R.drawable.tag_message_reduce_price);
                titleView.setTextColor(Color.parseColor("#3ebd74"));
                contentView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                originalPriceView.setVisibility(View.VISIBLE);
            } else if (type == 8) {
                tagIcon.setBackgroundResource(R.drawable.tag_message_new_open);
                titleView.setTextColor(Color.parseColor("#f35747"));
                contentView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                originalPriceView.setVisibility(View.GONE);
            } else {
                tagIcon.setBackgroundResource(R.drawable.tag_message_update);
                titleView.setTextColor(Color.parseColor("#16b6db"));
                contentView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                originalPriceView.setVisibility(View.GONE);
                // Only rows of other types get a content listener; on type 7 and 8 rows the
                // content view is GONE, so a listener left from an earlier bind receives no taps.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedynamic_housedynamic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        markAsRead(item);
                        if (!TextUtils.isEmpty(url)) {
                            openHouseNews(url);
                        }
                    }
                });
            }
        }
        return viewHolder.getRootView();
    }

    /**
     * Passes the id in the "house_id" extra, then applies the slide-in-from-right and scale-out
     * transition through the BaseActivity cast.
     */
    private void openHouseDetail(String houseId) {
        Intent intent = new Intent(context7, HouseDetailActivity.class);
        intent.putExtra("house_id", houseId);
        context7.startActivity(intent);
        ((BaseActivity) context7).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Opens the URL in HouseNewsActivity with is_house and can_show_share both false, using the
     * same transition as openHouseDetail.
     */
    private void openHouseNews(String url) {
        Intent intent = new Intent(context7, HouseNewsActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("is_house", false);
        intent.putExtra("can_show_share", false);
        context7.startActivity(intent);
        ((BaseActivity) context7).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Acts only when read is 1: it sets 0, redraws the list so the unread marker disappears, then
     * passes the id to readListener if one is set. Items already at 0 cause no refresh and no
     * callback, so repeated taps notify at most once.
     */
    private void markAsRead(HouseMessage.HouseMessageItemInfo item) {
        int isRead = item.getRead();

        if (isRead == 1) {
            item.setRead(0);
            notifyDataSetChanged();
            if (readListener != null) {
                readListener.onHouseClicked(item.getId());
            }
        }
    }


    public void setReadListener(MessageReadListener readListener) {
        this.readListener = readListener;
    }
}
