/*
 * Binds CommonHouse items to item_new_house rows for a ListView, keeping a ViewHolder in each
 * row's tag so a recycled row can skip the findViewById calls. Each bind sets colours from the
 * read state in HouseReadPrefs, region and distance with a layout rule switch, the price or
 * no-price text, the cover, an activity icon chosen by the wii code, and the adviser icon. It then
 * shows either an open-date line or up to three bookmark tags. The choice depends on whether the
 * context is a RecentHouseActivity and on the recentMode flag, which affects only rows bound after
 * setRecentMode is called.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.HouseReadPrefs;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.Bookmark;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.RecentHouseActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

/**
 * 楼盘列表适配器
 */
public class NewHouseAdapter extends ListDataAdapter<CommonHouse> {
	/**
	 * All context access in this adapter (inflation, resources and the RecentHouseActivity check)
	 * goes through this field.
	 */
	private Context context3;
    /**
     * When true, rows show bookmark tags even inside RecentHouseActivity, instead of the open-date
     * line.
     */
    private boolean recentMode;

    public void setRecentMode(boolean recentMode) {
        this.recentMode = recentMode;
    }

    /**
     * Child views of one row, looked up once when the row is inflated and stored with setTag so a
     * recycled convertView reuses them.
     */
    private class ViewHolder {
        TextView nameView;
        TextView regionView;
        TextView addressView;
        TextView priceView;
        TextView priceUnitView;
        CustomImageView pictureView;
        ImageView preferentialIcon;// 各种优惠活动综合图标
        ImageView adviserIcon;//置业顾问图标
        TextView distanceView;
        LinearLayout distanceLayout;
        TextView openDateView;// 开盘日期
        LinearLayout tagContainer;
        TextView tag0View;
        TextView tag1View;
        TextView tag2View;
    }

    public NewHouseAdapter(Context context, ListView listView) {
        this.context3 = context;
        // Stored in the listView field; getView does not read it.
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null convertView means a new row. It is inflated with attachToRoot false because the
        // ListView adds the row itself, and its views are cached in a new holder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context3).inflate(R.layout.item_new_house, parent, false);
            holder.nameView = (TextView) view.findViewById(R.id.txt_house_name);
            holder.regionView = (TextView) view.findViewById(R.id.txt_region);
            holder.addressView = (TextView) view.findViewById(R.id.txt_house_address);
            holder.priceView = (TextView) view.findViewById(R.id.txt_house_price);
            holder.priceUnitView = (TextView) view.findViewById(R.id.txt_house_price_unit);
            holder.pictureView = (CustomImageView) view.findViewById(R.id.img_house_pic);
            holder.preferentialIcon = (ImageView) view.findViewById(R.id.img_preferential);
            holder.adviserIcon = (ImageView) view.findViewById(R.id.img_adviser);
            holder.distanceView = (TextView) view.findViewById(R.id.txt_house_distance);
            holder.distanceLayout = (LinearLayout) view.findViewById(R.id.distance_display);
            holder.openDateView = (TextView) view.findViewById(R.id.txt_house_open_date);
            holder.tagContainer = (LinearLayout) view.findViewById(R.id.llt_tag_container);
            holder.tag0View = (TextView) view.findViewById(R.id.txt_tag_0);
            holder.tag1View = (TextView) view.findViewById(R.id.txt_tag_1);
            holder.tag2View = (TextView) view.findViewById(R.id.txt_tag_2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CommonHouse house = items.get(position);
        // For a null item, nothing is bound and the view is returned as is.
        if (house != null) {
            holder.nameView.setText(house.getFname());//设置楼盘名称
            // Read houses get a grey name and address; unread ones get a dark name and a mid-grey
            // address. Both branches set both colours because recycled rows carry the last colours
            // they were given.
            if (HouseReadPrefs.isHouseRead(house.getFid())) {
                holder.nameView.setTextColor(Color.parseColor("#BFBFBF"));
                holder.addressView.setTextColor(Color.parseColor("#BFBFBF"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#252525"));
                holder.addressView.setTextColor(Color.parseColor("#7F7F7F"));
            }
            // Region is made visible again on each bind because the small-screen check below may
            // have hidden it during an earlier bind of this recycled row.
            holder.regionView.setVisibility(View.VISIBLE);
            holder.regionView.setText(house.getFregion());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.regionView.getLayoutParams();
            //设置距离
            if (TextUtils.isEmpty(house.getDistance())) {
                holder.distanceLayout.setVisibility(View.GONE);
                // Passing -1 (RelativeLayout.TRUE) pins the region view to the parent's left edge
                // while the distance block is gone; passing 0 in the other branch clears that
                // rule.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                holder.regionView.setLayoutParams(params);
            } else {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                // The raw distance gets "km" appended, so "3.2" is shown as "3.2km".
                holder.distanceView.setText(house.getDistance() + "km");
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                holder.regionView.setLayoutParams(params);
            }
            // On screens 480 px wide or less, region and distance are never shown together: when a
            // distance is present, the region is hidden.
            if (DeviceInfoUtils.getScreenWidth() <= 480) {
                if (holder.distanceLayout.getVisibility() == View.VISIBLE) {
                    holder.regionView.setVisibility(View.GONE);
                } else {
                    holder.regionView.setVisibility(View.VISIBLE);
                }
            }
            holder.addressView.setText(house.getFaddress());//设置楼盘地址
            String pValue = house.getPrice_value();
            String pUnit = house.getPrice_unit();
            // Without a valid price, the price view is hidden and the unit view is reused for the
            // no-price text; otherwise the formatted value and the unit are shown in their own
            // views.
            if (!StringUtils.isPositiveNumber(pValue)) {
                holder.priceView.setVisibility(View.GONE);
                holder.priceUnitView.setVisibility(View.VISIBLE);
                holder.priceUnitView.setText(R.string.txt_no_price);
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                pValue = StringUtils.formatNumber(pValue);
                holder.priceView.setText(pValue);
                holder.priceUnitView.setVisibility(View.VISIBLE);
                holder.priceUnitView.setText(pUnit);
            }
            // The cover file name is replaced with the "180" size token before loading, with
            // list_default_image as the fallback drawable.
            String fcover = HouseRequestBuilder.replaceUrlFileName(house.getFcover(), "180");
            holder.pictureView.loadImage(fcover, R.drawable.list_default_image);
            //显示优惠活动综合图标
            if (TextUtils.isEmpty(house.getWii())) {
                holder.preferentialIcon.setVisibility(View.GONE);
            } else {
                holder.preferentialIcon.setVisibility(View.VISIBLE);
                // Wii codes map to icons: "kan", "moneytree" or "yao" (which share one icon),
                // "quan" and "qiang". Any other non-empty code hides the icon.
                if ("kan".equals(house.getWii())) {
                    holder.preferentialIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_kan_list));
                } else if ("moneytree".equals(house.getWii()) || "yao".equals(house.getWii())) {
                    holder.preferentialIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_yao_list));
                } else if ("quan".equals(house.getWii())) {
                    holder.preferentialIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_quan_list));
                } else if ("qiang".equals(house.getWii())) {
                    holder.preferentialIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_list_qiang));
                } else {
                    holder.preferentialIcon.setVisibility(View.GONE);
                }
            }
            // A has_agent value of 0 hides the adviser icon; any other value shows it.
            if (house.getHas_agent() == 0) {
                holder.adviserIcon.setVisibility(View.GONE);
            } else {
                holder.adviserIcon.setVisibility(View.VISIBLE);
            }
            //显示开盘信息
            if (context3 instanceof RecentHouseActivity && !recentMode) {
                // The open-date line replaces the whole tag container only when the context is a
                // RecentHouseActivity and recentMode is false.
                holder.openDateView.setVisibility(View.VISIBLE);
                holder.openDateView.setText("最新开盘：" + house.getOpendate());
                holder.tagContainer.setVisibility(View.GONE);
            } else {
                holder.openDateView.setVisibility(View.GONE);
                holder.tagContainer.setVisibility(View.VISIBLE);
                // All three tags are reset to INVISIBLE before filling, so they keep their space,
                // and fewer than three tags leave blanks rather than stale text from a recycled
                // row.
                holder.tag0View.setVisibility(View.INVISIBLE);
                holder.tag1View.setVisibility(View.INVISIBLE);
                holder.tag2View.setVisibility(View.INVISIBLE);
                Bookmark[] tags = house.getBookmark();
                if (null != tags) {
                    // Arrays longer than three are cut to their first three entries, so with five
                    // bookmarks only indices 0 to 2 are shown.
                    if (tags.length > 3) {
                        tags = new Bookmark[]{
                                tags[0],
                                tags[1],
                                tags[2]
                        };
                    }
                    // The loop index picks the tag view; after the truncation above, the index
                    // never exceeds 2, so the default case is never taken.
                    for (int i = 0; i < tags.length; i++) {
                        switch (i) {
                            case 0:
                                holder.tag0View.setVisibility(View.VISIBLE);
                                holder.tag0View.setText(tags[i].getTag());
                                break;
                            case 1:
                                holder.tag1View.setVisibility(View.VISIBLE);
                                holder.tag1View.setText(tags[i].getTag());
                                break;
                            case 2:
                                holder.tag2View.setVisibility(View.VISIBLE);
                                holder.tag2View.setText(tags[i].getTag());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return view;
    }

}
