/*
 * Shows three promotional slots on the home screen, each with a title image, a line of text, a
 * content image, a red dot and a click target, filled from a list of HomeItemData whose index
 * matches the slot. The list starts from built-in defaults for the keys in itemKeys.
 * updateFeatures overwrites those defaults in place with server data, and updateCity rebuilds them
 * from the keys for a new city. Every change ends in bindItems, which pushes the item fields into
 * the views and rewires the click listeners; a click calls handleRedPoint and then
 * HomeRouter.open. The red dot of the privilege route follows a per-city boolean in ConfigCache.
 */
package com.tencent.qqhouse.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFeatureView extends LinearLayout {
    /**
     * Used to inflate the layout and handed to HomeRouter.open on clicks; for several routes,
     * including the default group route, that call casts it to Activity.
     */
    private Context context;

    //三个Banner
    private RelativeLayout container0;
    private CustomImageView titleImage0;
    private TextView description0;
    private CustomImageView contentImage0;
    private ImageView redDot0;

    private RelativeLayout container1;
    private CustomImageView titleImage1;
    private TextView description1;
    private CustomImageView contentImage1;
    private ImageView redDot1;

    private RelativeLayout container2;
    private CustomImageView titleImage2;
    private TextView description2;
    private CustomImageView contentImage2;
    private ImageView redDot2;

    //Banner模块数据
    private List<HomeItemData> items;
    /**
     * City whose id keys the red dot flag, read through shouldShowRedPoint; while it is null the
     * privilege dot is never shown.
     */
    private City city;

    /**
     * The order here fixes the default slots: index 0 is the group item, 1 the privilege item and
     * 2 the discount item. A key that createItem does not know yields no item, which would shift
     * the later items into earlier slots.
     */
    private final List<String> itemKeys = new ArrayList<String>(Arrays.asList(new String[]{
            "house_group", // 参团有礼
            "house_privilege", // 房产优惠
            "house_discount", // 低折房源
    }));

    public HomeFeatureView(Context context, City city) {
        super(context);
        this.context = context;
        // Must be set before initViews, because building the privilege item reads the city to
        // decide its red dot.
        this.city = city;
        initViews();
    }

    /**
     * The view lookups come before building and binding the items, because bindItems writes
     * straight into these fields; all six images are stretched with FIT_XY.
     */
    private void initViews() {
        inflate(context, R.layout.view_home_feature_head, this);

        container0 = (RelativeLayout) findViewById(R.id.rlt_0);
        container1 = (RelativeLayout) findViewById(R.id.rlt_1);
        container2 = (RelativeLayout) findViewById(R.id.rlt_2);
        titleImage0 = (CustomImageView) findViewById(R.id.img_title_0);
        titleImage0.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        titleImage1 = (CustomImageView) findViewById(R.id.img_title_1);
        titleImage1.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        titleImage2 = (CustomImageView) findViewById(R.id.img_title_2);
        titleImage2.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        description0 = (TextView) findViewById(R.id.txt_description_0);
        description1 = (TextView) findViewById(R.id.txt_description_1);
        description2 = (TextView) findViewById(R.id.txt_description_2);
        contentImage0 = (CustomImageView) findViewById(R.id.img_content_0);
        contentImage0.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        contentImage1 = (CustomImageView) findViewById(R.id.img_content_1);
        contentImage1.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        contentImage2 = (CustomImageView) findViewById(R.id.img_content_2);
        contentImage2.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);

        redDot0 = (ImageView) findViewById(R.id.img_red_dot_0);
        redDot1 = (ImageView) findViewById(R.id.img_red_dot_1);
        redDot2 = (ImageView) findViewById(R.id.img_red_dot_2);

        items = createItems(itemKeys);
        bindItems();
    }

    /**
     * Builds one item per key in order and skips null results from createItem, so the returned
     * list can be shorter than the key list; a null key list gives an empty list.
     */
    private List<HomeItemData> createItems(List<String> itemIds) {
        List<HomeItemData> itemList = new ArrayList<>();
        if (itemIds != null) {
            for (int i = 0; i < itemIds.size(); i++) {
                HomeItemData item = createItem(itemIds.get(i));
                if (item != null) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * 刷新Banner模块数据
     */
    public void updateFeatures(List<HomeIconSetting.HomeFeatureIcon> items, City city) {
        // The city is stored first so that shouldShowRedPoint below reads the new city's flag. A
        // null list, or one with more than three entries, is ignored entirely, including the
        // rebind.
        this.city = city;
        if (items != null && items.size() <= 3) {
            // Entries are applied by position onto the existing items. Example: with two entries,
            // slots 0 and 1 take the server route, text and images, while slot 2 keeps its default
            // discount item; a null entry likewise leaves its slot unchanged.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    this.items.get(i).setRoute(items.get(i).getDispatch());
                    this.items.get(i).setTitle(items.get(i).getTitle());
                    // getPic_title goes into the description field, which bindItems loads as the
                    // title image URL, while getTitle supplies the visible text. The drawable ids
                    // set by createItem stay as fallbacks if these URLs are empty.
                    this.items.get(i).setDescription(items.get(i).getPic_title());
                    this.items.get(i).setIconUrl(items.get(i).getPic_content());
                    // Only the privilege route can show a red dot, so if the server moves that
                    // route to another slot, the dot moves with it.
                    if ("qhrouter://privilege".equals(items.get(i).getDispatch())) {
                        this.items.get(i).setSelected(shouldShowRedPoint());
                    } else {
                        this.items.get(i).setSelected(false);
                    }
                }
            }
            bindItems();
        }
    }

    /**
     * 切换城市刷新数据
     */
    public void updateCity(City city) {
        // The city is set before createItems so that the new privilege item reads the new city's
        // flag; rebuilding discards all server data applied by updateFeatures.
        this.city = city;
        items = createItems(itemKeys);
        bindItems();
    }

    /**
     * Binds each slot from its item: a non-empty description is loaded as the title image URL,
     * otherwise type is used as a drawable id, and iconUrl or count likewise feed the content
     * image. The title becomes the text, and selected shows the dot as VISIBLE or hides it as
     * GONE.
     */
    private void bindItems() {
        if (items != null) {
            //第一个区块
            if (items.get(0) != null) {
                HomeItemData item = items.get(0);
                String titleUrl = item.getDescription();
                int titleResId = item.getType();
                final String description = item.getTitle();
                String contentUrl = item.getIconUrl();
                int contentResId = item.getCount();
                boolean isShowRedDot = item.isSelected();
                final String dispatch = item.getRoute();

                if (TextUtils.isEmpty(titleUrl)) {
                    titleImage0.setActualResUri(titleResId);
                } else {
                    titleImage0.loadImage(titleUrl, 0);
                }
                description0.setText(description);
                if (TextUtils.isEmpty(contentUrl)) {
                    contentImage0.setActualResUri(contentResId);
                } else {
                    contentImage0.loadImage(contentUrl, 0);
                }

                if (isShowRedDot) {
                    redDot0.setVisibility(View.VISIBLE);
                } else {
                    redDot0.setVisibility(View.GONE);
                }

                // The listener captures this bind's route and text, and each bindItems replaces
                // it, so clicks always use the latest values.
                container0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dot is cleared before the new screen opens; for routes other than
                        // privilege this call changes nothing.
                        handleRedPoint(dispatch, redDot0);
                        HomeRouter.open(context, description, dispatch);
                    }
                });
            }

            //第二个区块
            if (items.size() >= 2 && items.get(1) != null) {
                HomeItemData item = items.get(1);
                String title2Url = item.getDescription();
                int title2ResId = item.getType();
                final String description2 = item.getTitle();
                String contentUrl2 = item.getIconUrl();
                int contentResId2 = item.getCount();
                boolean isShowRedDot2 = item.isSelected();
                final String dispatch2 = item.getRoute();

                if (TextUtils.isEmpty(title2Url)) {
                    titleImage1.setActualResUri(title2ResId);
                } else {
                    titleImage1.loadImage(title2Url, 0);
                }
                description1.setText(description2);
                if (TextUtils.isEmpty(contentUrl2)) {
                    contentImage1.setActualResUri(contentResId2);
                } else {
                    contentImage1.loadImage(contentUrl2, 0);
                }

                if (isShowRedDot2) {
                    redDot1.setVisibility(View.VISIBLE);
                } else {
                    redDot1.setVisibility(View.GONE);
                }

                container1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRedPoint(dispatch2, redDot1);
                        HomeRouter.open(context, description2, dispatch2);
                    }
                });
            }

            //第三个区块
            if (items.size() >= 3 && items.get(2) != null) {
                HomeItemData item = items.get(2);
                String title3Url = item.getDescription();
                int title3ResId = item.getType();
                final String description3 = item.getTitle();
                String contentUrl3 = item.getIconUrl();
                int contentResId3 = item.getCount();
                boolean isShowRedDot3 = item.isSelected();
                final String dispatch3 = item.getRoute();

                if (TextUtils.isEmpty(title3Url)) {
                    titleImage2.setActualResUri(title3ResId);
                } else {
                    titleImage2.loadImage(title3Url, 0);
                }
                description2.setText(description3);
                if (TextUtils.isEmpty(contentUrl3)) {
                    contentImage2.setActualResUri(contentResId3);
                } else {
                    contentImage2.loadImage(contentUrl3, 0);
                }

                if (isShowRedDot3) {
                    redDot2.setVisibility(View.VISIBLE);
                } else {
                    redDot2.setVisibility(View.GONE);
                }

                container2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRedPoint(dispatch3, redDot2);
                        HomeRouter.open(context, description3, dispatch3);
                    }
                });
            }
        }
    }

    /**
     * Maps a key to its default item: route string, content drawable in count, title drawable in
     * type, weekday text in title, and a red dot only for the privilege item. An empty or unknown
     * key gives null.
     */
    private HomeItemData createItem(String itemId) {
        HomeItemData item = null;
        if (!TextUtils.isEmpty(itemId)) {
            if (itemId.equals("house_group")) {
                item = new HomeItemData();
                item.setRoute("qhrouter://groupHouse");
                item.setCount(R.drawable.pic_bus);
                item.setType(R.drawable.ic_group_title);
                item.setTitle(getGroupTitle(CommonUtil.getTodayWeekday()));
                item.setSelected(false);
            } else if (itemId.equals("house_privilege")) {
                item = new HomeItemData();
                item.setRoute("qhrouter://privilege");
                item.setCount(R.drawable.pic_house);
                item.setType(R.drawable.ic_elec_discount);
                item.setTitle(getPrivilegeTitle(CommonUtil.getTodayWeekday()));
                item.setSelected(shouldShowRedPoint());
            } else if (itemId.equals("house_discount")) {
                item = new HomeItemData();
                item.setRoute("qhrouter://discount");
                item.setCount(R.drawable.pic_discount);
                item.setType(R.drawable.ic_discount);
                item.setTitle(getDiscountTitle(CommonUtil.getTodayWeekday()));
                item.setSelected(false);
            }
        }

        return item;
    }

    /**
     * 点击专属优惠后隐藏红点
     */
    private void handleRedPoint(String dispatch, View redPoint) {
        // Works once per city: the dot is hidden and the flag stored as false only while the flag
        // is still true, so items later built for this city through shouldShowRedPoint start
        // without a dot.
        if (dispatch.equals("qhrouter://privilege")) {
            if (city != null) {
                // Example: a city whose id is 11 uses the key home_get_discount_red_point_show11.
                if (ConfigCache.getBoolean("home_get_discount_red_point_show" + city.getCityid())) {
                    ConfigCache.putBoolean("home_get_discount_red_point_show" + city.getCityid(), false);
                    redPoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows or hides the dot of the first item whose route equals dispatch. An empty dispatch, no
     * match, or a match past the third item changes nothing. Only the view changes, not the item's
     * selected flag or ConfigCache, so the next bindItems sets the dot from the item again.
     */
    public void setRedPointVisible(String dispatch, boolean isVisible) {
        if (!TextUtils.isEmpty(dispatch) && items != null) {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (dispatch.equals(items.get(i).getRoute())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (index == 0) {
                    redDot0.setVisibility(isVisible ? VISIBLE : GONE);
                } else if (index == 1) {
                    redDot1.setVisibility(isVisible ? VISIBLE : GONE);
                } else if (index == 2) {
                    redDot2.setVisibility(isVisible ? VISIBLE : GONE);
                }
            }

        }
    }

    /**
     * Uses day directly as an index into seven texts, and any value outside 0 to 6 falls back to
     * the first; for example, day 3 gives the fourth text.
     */
    private String getPrivilegeTitle(int day) {
        List<String> titles = new ArrayList<String>(Arrays.asList(new String[]{
                "QQ会员有专享", "独家优惠限量抢", "全民疯抢优惠", "好礼相送不错过", "海量优惠疯抢中", "好礼限时放送", "优惠我们是真的"
        }));
        if (day < 0 || day >= titles.size()) {
            day = 0;
        }
        return titles.get(day);
    }

    /**
     * Same lookup and fallback as getPrivilegeTitle, over the group texts.
     */
    private String getGroupTitle(int day) {
        List<String> titles = new ArrayList<String>(Arrays.asList(new String[]{
                "免费接送享优惠", "免费参团有厚礼", "免费班车接送", "专车接你去看房", "报名参团有礼", "报名享优惠价格", "热门线路，错过不再"
        }));
        if (day < 0 || day >= titles.size()) {
            day = 0;
        }
        return titles.get(day);
    }

    /**
     * Same lookup and fallback as getPrivilegeTitle, over the discount texts.
     */
    private String getDiscountTitle(int day) {
        List<String> titles = new ArrayList<String>(Arrays.asList(new String[]{
                "打折楼盘不错过", "楼盘折扣享不停", "来这买房有折扣", "优惠多多任你挑", "开发商大出血", "好房子不等人", "打折不能再低了"
        }));
        if (day < 0 || day >= titles.size()) {
            day = 0;
        }
        return titles.get(day);
    }

    /**
     * The flag key is home_get_discount_red_point_show followed by the city id, so each city keeps
     * its own dot state; with no city the dot is off.
     */
    private boolean shouldShowRedPoint() {
        if (city != null) {
            return ConfigCache.getBoolean("home_get_discount_red_point_show" + city.getCityid());
        } else {
            return false;
        }
    }
}
