/*
 * Binds property listings to list rows. Each row shows a cover image, name, address, a three-color
 * price, up to three tags, an adviser icon and a promotion icon. A tap on the row opens
 * HouseDetailActivity for that listing's id. Every optional view has its visibility set on each
 * bind, so recycled rows never keep stale state from an earlier listing.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.PropertyHouseInfo;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.List;

public class HouseAdapter extends ListDataAdapter<PropertyHouseInfo> {

    /**
     * The margin is given in dp and converted to pixels for each newly inflated row.
     */
    private final int leftMarginDp = 13;

    public HouseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HouseViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_housedetail_house_item, parent, false);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll);
            // 左边距
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
            layoutParams.leftMargin = DeviceInfoUtils.dp2px(leftMarginDp);
            viewHolder.houseImage = (CustomImageView) convertView.findViewById(R.id.img_house);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.adviserIcon = (ImageView) convertView.findViewById(R.id.img_adviser);
            viewHolder.preferentialIcon = (ImageView) convertView.findViewById(R.id.img_preferential);
            viewHolder.tag0Text = (TextView) convertView.findViewById(R.id.tv_tag_0);
            viewHolder.tag1Text = (TextView) convertView.findViewById(R.id.tv_tag_1);
            viewHolder.tag2Text = (TextView) convertView.findViewById(R.id.tv_tag_2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HouseViewHolder) convertView.getTag();
        }
        // Declared final so the click listener created below can capture it.
        final PropertyHouseInfo data = items.get(position);
        if (data != null) {
            viewHolder.houseImage.loadImage(data.getFcover(), R.drawable.list_default_image);
            viewHolder.nameText.setText(data.getFname());
            viewHolder.addressText.setText(data.getFaddress());

            // 价格格式
            String price = data.getPrice_value();
            // Any price that isPositiveNumber rejects, such as an empty or zero value, shows the
            // "no price" string instead of the formatted price.
            if (!StringUtils.isPositiveNumber(price)) {
                viewHolder.priceText.setText(R.string.txt_no_price);
            } else {
                String priceUnit = data.getPrice_unit();
                String pricePre = data.getPrice_pre();
                // For example, a prefix "avg", price "12000" and unit "/m2" render as gray "avg",
                // orange "12000" and gray "/m2" on one line.
                StringBuilder sBuilders = new StringBuilder();
                sBuilders.append("<font color=\"").append("#787C7F").append("\">").append(pricePre)
                        .append("</font>");
                sBuilders.append("<font color=\"").append("#FF842A").append("\">").append(price)
                        .append("</font>");
                sBuilders.append("<font color=\"").append("#787C7F").append("\">").append(priceUnit)
                        .append("</font>");
                CharSequence charSequence = Html.fromHtml(sBuilders.toString());
                viewHolder.priceText.setText(charSequence);
            }

            // All three tags are hidden first, so a recycled row that showed three tags does not
            // keep extra ones when the new listing has fewer.
            viewHolder.tag0Text.setVisibility(View.GONE);
            viewHolder.tag1Text.setVisibility(View.GONE);
            viewHolder.tag2Text.setVisibility(View.GONE);
            List<String> tags = data.getBookmark();
            if (tags != null) {
                // The count is the smaller of the list size and 3. Five tags show the first three,
                // two tags show tag0 and tag1, and an empty list shows none.
                int tagsNum = 3;
                if (tags.size() < 3) {
                    tagsNum = tags.size();
                }
                for (int i = 0; i < tagsNum; i++) {
                    switch (i) {
                        case 0:
                            viewHolder.tag0Text.setVisibility(View.VISIBLE);
                            viewHolder.tag0Text.setText(tags.get(i));
                            break;
                        case 1:
                            viewHolder.tag1Text.setVisibility(View.VISIBLE);
                            viewHolder.tag1Text.setText(tags.get(i));
                            break;
                        case 2:
                            viewHolder.tag2Text.setVisibility(View.VISIBLE);
                            viewHolder.tag2Text.setText(tags.get(i));
                            break;
                    }
                }
            }


            // Only 0 hides the adviser icon; any other value shows it.
            if (data.getHas_agent() == 0) {
                viewHolder.adviserIcon.setVisibility(View.GONE);
            } else {
                viewHolder.adviserIcon.setVisibility(View.VISIBLE);
            }

            // An empty wii hides the icon. "kan", "moneytree" and "quan" each pick their drawable.
            // Any other non-empty value shows the icon without a drawable.
            if (TextUtils.isEmpty(data.getWii())) {
                viewHolder.preferentialIcon.setVisibility(View.GONE);
            } else {
                if ("kan".equals(data.getWii())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_kan_list);
                    viewHolder.preferentialIcon.setImageDrawable(drawable);
                } else if ("moneytree".equals(data.getWii())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_yao_list);
                    viewHolder.preferentialIcon.setImageDrawable(drawable);
                } else if ("quan".equals(data.getWii())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_quan_list);
                    viewHolder.preferentialIcon.setImageDrawable(drawable);
                } else {
                    viewHolder.preferentialIcon.setImageDrawable(null);
                }
                viewHolder.preferentialIcon.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind and replaces the old one, so a recycled row opens
            // the listing it now shows. When the item is null this block is skipped and the row
            // keeps its previous listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入楼盘详情
                    Intent intent = new Intent(context, HouseDetailActivity.class);
                    // The listing's id is passed to the detail screen under the key "house_id".
                    intent.putExtra("house_id", data.getFid());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private class HouseViewHolder {
        LinearLayout rootLayout;
        CustomImageView houseImage;
        TextView nameText;
        TextView priceText;
        TextView addressText;
        ImageView adviserIcon;
        ImageView preferentialIcon;
        TextView tag0Text;
        TextView tag1Text;
        TextView tag2Text;
    }
}
