/*
 * Binds CommonHouse items to item_new_house_new rows for a RecyclerView through the bindItem and
 * onScrollStateChanged hooks of ListRecyclerAdapter. Row content follows the ListView house list,
 * except that price and unit are joined into one text and the distance shows without a layout rule
 * change. Cover loading can be deferred: when bindItem receives the settling value, it loads a
 * placeholder resource, stores the real URL on the holder and registers the holder in
 * pendingImages. The next scroll-state change to any state other than settling loads the stored
 * URL for each holder still alive, then empties the map.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.HouseReadPrefs;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.Bookmark;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.ui.main.RecentHouseActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 类描述：楼盘适配器
 */


public class RecyclerHouseAdapter extends ListRecyclerAdapter<CommonHouse> {

    /**
     * Holders waiting for their real cover, keyed by hashCode. Weak references let a holder be
     * garbage-collected while it is still listed here.
     */
    private SparseArray<WeakReference<BaseViewHolder>> pendingImages = new SparseArray<>();
    /**
     * A reused buffer for the price text, cleared with setLength(0) before each use so no earlier
     * price stays in it.
     */
    private StringBuilder priceBuilder = new StringBuilder();

    private Context context;
    /**
     * A resource URI built from the app's package name and a fixed numeric resource id; it is
     * loaded in place of the cover while the list is settling.
     */
    private String placeholderUrl;
    /**
     * Screen width minus 130 dp converted to pixels; it is applied as the address view's maximum
     * width on every bind.
     */
    private int addressMaxWidth;
    /**
     * The same 480 px threshold as the ListView adapter, computed once here instead of on every
     * bind.
     */
    private boolean smallScreen;
    private boolean recentMode;

    public RecyclerHouseAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        // The context comes from the RecyclerView, so the RecentHouseActivity check below depends
        // on the view having been created with that activity as its context.
        context = getRecyclerView().getContext();
        placeholderUrl = "res://" + context.getPackageName() + "/2130838025";
        addressMaxWidth = DeviceInfoUtils.getScreenWidth() - DeviceInfoUtils.dp2px(130);
        smallScreen = DeviceInfoUtils.getScreenWidth() <= 480;
    }

    @Override
    protected int getItemLayoutId(@IntRange(from = 0) int viewType) {
        // Every viewType uses the same row layout.
        return R.layout.item_new_house_new;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CommonHouse item, int position, int viewType) {
        holder.getViewOfType(R.id.txt_house_name, TextView.class).setText(item.getFname());
        //楼盘名称设置阅读色
        if (HouseReadPrefs.isHouseRead(item.getFid())) {
            ((TextView) holder.getView(R.id.txt_house_name)).setTextColor(Color.parseColor("#BFBFBF"));
            ((TextView) holder.getView(R.id.txt_house_address)).setTextColor(Color.parseColor("#BFBFBF"));
        } else {
            ((TextView) holder.getView(R.id.txt_house_name)).setTextColor(Color.parseColor("#252525"));
            ((TextView) holder.getView(R.id.txt_house_address)).setTextColor(Color.parseColor("#7F7F7F"));
        }
        TextView txtRegion = (TextView) holder.getView(R.id.txt_region);
        txtRegion.setVisibility(View.VISIBLE);
        txtRegion.setText(item.getFregion());
        //设置距离
        TextView txtDistance = (TextView) holder.getView(R.id.txt_distance);
        // An empty distance hides the distance view; otherwise it is shown through formatDistance.
        if (TextUtils.isEmpty(item.getDistance())) {
            txtDistance.setVisibility(View.GONE);
        } else {
            txtDistance.setVisibility(View.VISIBLE);
            txtDistance.setText(formatDistance(item.getDistance()));
        }
        // On small screens, a visible distance hides the region; otherwise the region stays
        // visible.
        if (smallScreen) {
            if (txtDistance.getVisibility() == View.VISIBLE) {
                txtRegion.setVisibility(View.GONE);
            } else {
                txtRegion.setVisibility(View.VISIBLE);
            }
        }
        TextView txtAddress = (TextView) holder.getView(R.id.txt_house_address);
        txtAddress.setText(item.getFaddress());
        txtAddress.setMaxWidth(addressMaxWidth);
        // 设置楼盘地址

        String pValue = item.getPrice_value();
        String pUnit = item.getPrice_unit();
        TextView txtPrice = (TextView) holder.getView(R.id.txt_price);
        // A valid price is formatted and joined with its unit in one text, for example the
        // formatNumber output followed directly by the unit string.
        if (!StringUtils.isPositiveNumber(pValue)) {
            txtPrice.setText(R.string.txt_no_price);

        } else {
            priceBuilder.setLength(0);
            priceBuilder.append(StringUtils.formatNumber(pValue));
            priceBuilder.append(pUnit);
            txtPrice.setText(priceBuilder.toString());
        }
        // The cover file name is replaced with the "180" size token, as in the ListView house
        // list.
        String fCover = HouseRequestBuilder.replaceUrlFileName(item.getFcover(), "180");
        // 惯性滑动中先显示占位图，滑动停止后再加载封面
        if (viewType != RecyclerView.SCROLL_STATE_SETTLING) {
            ((CustomImageView) holder.getView(R.id.img_house_pic)).loadImage(fCover, R.drawable.list_default_image);
        } else {
            ((CustomImageView) holder.getView(R.id.img_house_pic)).loadImage(placeholderUrl, R.drawable.list_default_image);
            // The real URL is kept on the holder so onScrollStateChanged can load it later.
            holder.setExtraData(fCover);
            // Because the key is the holder's hashCode, a holder bound several times while
            // settling keeps a single entry, and its extra data holds the last URL set.
            pendingImages.put(holder.hashCode(), new WeakReference<>(holder));
        }

        ImageView preferentialIcon = (ImageView) holder.getView(R.id.img_preferential);
        // An empty wii code hides the icon. An unknown non-empty code shows the view with its
        // drawable cleared rather than hiding it.
        if (TextUtils.isEmpty(item.getWii())) {
            preferentialIcon.setVisibility(View.GONE);
        } else {
            if ("kan".equals(item.getWii())) {
                preferentialIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_kan_list));
            } else if ("moneytree".equals(item.getWii()) || "yao".equals(item.getWii())) {
                preferentialIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_yao_list));
            } else if ("quan".equals(item.getWii())) {
                preferentialIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_quan_list));
            } else if ("qiang".equals(item.getWii())) {
                preferentialIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_qiang));
            } else {
                preferentialIcon.setImageDrawable(null);
            }
            preferentialIcon.setVisibility(View.VISIBLE);
        }
        // A has_agent value of 0 hides the adviser icon; any other value shows it.
        if (item.getHas_agent() == 0) {
            holder.getView(R.id.img_adviser).setVisibility(View.GONE);

        } else {
            holder.getView(R.id.img_adviser).setVisibility(View.VISIBLE);

        }
        TextView txtOpenDate = (TextView) holder.getView(R.id.txt_house_open_date);
        TextView tag0View = (TextView) holder.getView(R.id.txt_tag_0);
        TextView tag1View = (TextView) holder.getView(R.id.txt_tag_1);
        TextView tag2View = (TextView) holder.getView(R.id.txt_tag_2);
        // With an open date showing, the tags are set INVISIBLE, so the tag row keeps its space.
        if (context instanceof RecentHouseActivity && !recentMode) {
            txtOpenDate.setVisibility(View.VISIBLE);
            txtOpenDate.setText("最新开盘：" + item.getOpendate());
            tag0View.setVisibility(View.INVISIBLE);
            tag1View.setVisibility(View.INVISIBLE);
            tag2View.setVisibility(View.INVISIBLE);
        } else {
            txtOpenDate.setVisibility(View.GONE);
            // All three tags are reset before filling, so a recycled holder does not keep tags
            // from an earlier item.
            tag0View.setVisibility(View.INVISIBLE);
            tag1View.setVisibility(View.INVISIBLE);
            tag2View.setVisibility(View.INVISIBLE);
            Bookmark[] tags = item.getBookmark();
            if (null != tags) {
                // Only the first three bookmarks are kept; the loop index therefore stays between
                // 0 and 2.
                if (tags.length > 3) {
                    tags = new Bookmark[]{
                            tags[0],
                            tags[1],
                            tags[2]
                    };
                }

                for (int i = 0; i < tags.length; i++) {
                    switch (i) {
                        case 0:
                            tag0View.setVisibility(View.VISIBLE);
                            tag0View.setText(tags[i].getTag());
                            break;
                        case 1:
                            tag1View.setVisibility(View.VISIBLE);
                            tag1View.setText(tags[i].getTag());
                            break;
                        case 2:
                            tag2View.setVisibility(View.VISIBLE);
                            tag2View.setText(tags[i].getTag());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onScrollStateChanged(int newState) {
        super.onScrollStateChanged(newState);
        // Deferred covers are loaded only once the new state is not settling and at least one
        // holder is pending.
        if (RecyclerView.SCROLL_STATE_SETTLING != newState && pendingImages.size() != 0) {
            for (int i = 0; i < pendingImages.size(); i++) {
                int key = pendingImages.keyAt(i);
                // Entries whose holder has been collected are skipped.
                BaseViewHolder holder = pendingImages.get(key).get();
                if (holder != null) {
                    ((CustomImageView) holder.getView(R.id.img_house_pic)).loadImage(holder.getExtraData(String.class), R.drawable.list_default_image);
                }
            }
            // The map is cleared after the loop, so each deferred cover is loaded at most once.
            pendingImages.clear();
        }
    }

    /**
     * Appends "km" to the raw distance text, so "1.5" becomes "1.5km".
     */
    private String formatDistance(String distance) {
        return String.format("%1$skm", distance);
    }

}
