/*
 * Shows house pictures as a grid inside a ListView, where each list row holds columnCount pictures
 * from the flat item list, so row r covers items r*columnCount up to r*columnCount+columnCount-1.
 * getView sizes the square cells from the screen width and fills the slots through bindPicture and
 * loadPicture. It also shows a type header above a row when that row's first picture differs in
 * type from the last picture of the row before. The type is stored as the header's tag, so
 * setSelectedType can recolour headers of rows on screen without rebinding them, while rows bound
 * later read the selectedType field.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.HousePictureListActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;

public class HousePictureAdapter extends ListDataAdapter<HousePicture> {

    /**
     * Searched by type string to fill a header's name and picture count; a picture type with no
     * entry here gets no name or count written.
     */
    private ArrayList<HousePictureType> pictureTypes;
    private int columnCount;
    /**
     * Type whose header name is drawn in house_type_color; every other header is white.
     */
    private String selectedType;

    /**
     * context and listView are fields inherited from ListDataAdapter, and setSelectedType walks
     * listView later. columnCount must not be zero, because getCount and getView divide by it.
     */
    public HousePictureAdapter(Context context, ListView listView, ArrayList<HousePictureType> pictureTypes, String selectedType, int columnCount) {
        super();
        this.context = context;
        this.listView = listView;
        this.pictureTypes = pictureTypes;
        this.columnCount = columnCount;
        this.selectedType = selectedType;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // Rounds the row count up with integer division, so Math.round has nothing to round. For
        // example, 7 items in 3 columns give 7 / 3 = 2 with remainder 1, so 3 rows, while 6 items
        // give exactly 2.
        if (items.size() % columnCount == 0) {
            return Math.round(items.size() / columnCount);
        } else {
            return Math.round(items.size() / columnCount) + 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_house_picture, parent, false);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.txt_picture_type_name);
            holder.countView = (TextView) convertView.findViewById(R.id.txt_picture_number);
            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.item_picture_type);
            holder.image1 = (CustomImageView) convertView.findViewById(R.id.iv_house_picture_1);
            holder.image2 = (CustomImageView) convertView.findViewById(R.id.iv_house_picture_2);
            holder.image3 = (CustomImageView) convertView.findViewById(R.id.iv_house_picture_3);
            holder.image4 = (CustomImageView) convertView.findViewById(R.id.iv_house_picture_4);
            holder.image5 = (CustomImageView) convertView.findViewById(R.id.iv_house_picture_5);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int screenWidth = DeviceInfoUtils.getScreenWidth();
        int square = 0;//方形边长
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The cell side is the screen width minus dp2px(columnCount * 10 + 36), split
            // across the columns. For example, 3 columns take off dp2px(66). At density 3 that
            // is 198 px, so a 1080 px width gives (1080 - 198) / 3 = 294. Any other
            // orientation leaves the side at 0.
            square = (screenWidth - DeviceInfoUtils.dp2px(columnCount * 10 + 36)) / columnCount;
        }

        // Every bound row, recycled ones too, takes the side for the current column count and
        // screen width.
        holder.image1.getLayoutParams().width = square;
        holder.image1.getLayoutParams().height = square;
        holder.image2.getLayoutParams().width = square;
        holder.image2.getLayoutParams().height = square;
        holder.image3.getLayoutParams().width = square;
        holder.image3.getLayoutParams().height = square;
        holder.image4.getLayoutParams().width = square;
        holder.image4.getLayoutParams().height = square;
        holder.image5.getLayoutParams().width = square;
        holder.image5.getLayoutParams().height = square;

        // Flat item indices of this row's slots; row 2 in 3 columns covers items 6, 7 and 8.
        // bindPicture hides any slot past the end of the list.
        int position1 = position * columnCount;
        int position2 = position * columnCount + 1;
        int position3 = position * columnCount + 2;
        bindPicture(holder.image1, position1);
        bindPicture(holder.image2, position2);
        bindPicture(holder.image3, position3);
        // Only a five-column count binds slots 4 and 5. Any other count binds the first three and
        // removes slots 4 and 5 with GONE, so they take no space.
        if (columnCount == 5) {
            int position4 = position * columnCount + 3;
            int position5 = position * columnCount + 4;
            bindPicture(holder.image4, position4);
            bindPicture(holder.image5, position5);
        } else {
            holder.image4.setVisibility(View.GONE);
            holder.image5.setVisibility(View.GONE);
        }

        // The row's first item always exists, because getCount adds a row only for at least one
        // leftover item.
        HousePicture picture = items.get(position * columnCount);
        if (position == 0) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            // Tag that setSelectedType reads back to decide this header's colour.
            holder.typeLayout.setTag(picture.getType());
            for (HousePictureType type : pictureTypes) {
                if (type.getType().equals(picture.getType())) {
                    holder.typeNameView.setText(type.getName());
                    // The count text is the entry's num followed by the piece string.
                    holder.countView.setText(String.valueOf(type.getNum()) + context.getString(R.string.piece));
                    if (picture.getType().equals(selectedType)) {
                        holder.typeNameView.setTextColor(context.getResources().getColor(R.color.house_type_color));
                    } else {
                        holder.typeNameView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    break;
                }
            }
        } else {
            // Index of the last slot of the previous row, equal to position * columnCount - 1, so
            // for row 2 in 3 columns it is item 5. Every row before the last is full, so this
            // index is in range.
            int lastDataPosition = (position - 1) * columnCount + (columnCount - 1);
            HousePicture prevPicture = items.get(lastDataPosition);
            // A header appears only where the type changes at a row boundary; rows that continue
            // the same type hide it.
            if (!picture.getType().equals(prevPicture.getType())) {
                holder.typeLayout.setVisibility(View.VISIBLE);
                holder.typeLayout.setTag(picture.getType());
                for (HousePictureType type : pictureTypes) {
                    if (type.getType().equals(picture.getType())) {
                        holder.typeNameView.setText(type.getName());
                        holder.countView.setText(String.valueOf(type.getNum()) + context.getString(R.string.piece));
                        if (picture.getType().equals(selectedType)) {
                            holder.typeNameView.setTextColor(context.getResources().getColor(R.color.house_type_color));
                        } else {
                            holder.typeNameView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        break;
                    }
                }
            } else {
                holder.typeLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Shows the item at the given flat index in one slot, or hides the slot with INVISIBLE so it
     * keeps its space in the row. An item whose id is -1 is hidden the same way as an index past
     * the end.
     */
    public void bindPicture(CustomImageView imageView, int position) {
        if (position <= items.size() - 1) {
            final HousePicture picture = items.get(position);
            if (picture.getId() != -1) {
                loadPicture(position, imageView);
                imageView.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled slot opens the picture it
                // now shows. A click logs a tracking event and then casts context to
                // HousePictureListActivity, so the adapter must be built with that activity as its
                // context.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //点击某张图片量
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "piclist_pic_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        ((HousePictureListActivity) context).openGallery(picture.getType(), picture.getId());
                    }
                });
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadPicture(int position, CustomImageView targetImage) {
        // Returns without loading when items is null or the index is out of range.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        String pictureUrl = items.get(position).getPic();
        // Rewrites the URL's file name with "180" before loading. An empty result skips the load
        // and leaves whatever image the view already held.
        pictureUrl = HouseRequestBuilder.replaceUrlFileName(pictureUrl, "180");
        if (!TextUtils.isEmpty(pictureUrl)) {
            targetImage.loadImage(pictureUrl, 0);
        }
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Only rows currently attached to the ListView are recoloured here; rows bound later
        // compare against the updated field in getView. A header with no tag, or with another
        // type's tag, turns white.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View subView = listView.getChildAt(i);
            if (subView == null) {
                continue;
            }
            TextView titleView = (TextView) subView.findViewById(R.id.txt_picture_type_name);
            RelativeLayout typeLayout = (RelativeLayout) subView.findViewById(R.id.item_picture_type);
            if (typeLayout == null) {
                continue;
            }
            if (typeLayout.getTag() != null && typeLayout.getTag().equals(selectedType)) {
                titleView.setTextColor(context.getResources().getColor(R.color.house_type_color));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }


    /**
     * Changes only the divisor used by getCount and getView; rows on screen keep their old layout
     * until the list binds them again.
     */
    public void setColumnCount(int count) {
        columnCount = count;
    }

    /**
     * Kept on the row's tag so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView typeNameView;
        TextView countView;
        RelativeLayout typeLayout;
        CustomImageView image1;
        CustomImageView image2;
        CustomImageView image3;
        CustomImageView image4;
        CustomImageView image5;
    }
}
