/*
 * Drives a banner pager whose end pages wrap around the data: page 0 shows the last entry, the
 * final page shows entry 0, and each page between shows the entry one before its position.
 * instantiateItem adds the page, fills the title and picture, and by the entry's type sets a click
 * that opens a news page, a search result built from the entry's conditions, or a house detail.
 * Both lists are copied in the constructor, so later additions or removals on the caller's lists
 * do not reach the pager.
 */
package com.tencent.qqhouse.ui.adapter;

import com.facebook.drawee.drawable.ScalingUtils;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.HomePageCondition;
import com.tencent.qqhouse.model.pojo.HomePageData;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SelectSearchCondition;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HouseNewsActivity;
import com.tencent.qqhouse.ui.main.NewHouseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class HomePageAdapter extends PagerAdapter {

    private List<View> views;
    private List<HomePageData> homePages;
    private Activity activity;

    public HomePageAdapter(Activity activity, List<View> views, List<HomePageData> homePages) {
        this.activity = activity;
        this.views = new ArrayList<View>(views);
        this.homePages = new ArrayList<HomePageData>(homePages);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view by position from the copied list rather than through the object
        // argument; an empty list removes nothing.
        if (views.isEmpty() || views.get(position) == null || views.size() <= position)
            return;
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Added at container index 0; isViewFromObject later matches the page because this same
        // view object is returned.
        container.addView(views.get(position), 0);
        // the first and last pages wrap around to the opposite end of the data
        int index = 0;
        // With 5 views, position 0 reads the last entry, position 4 reads entry 0, and position 2
        // reads entry 1.
        if (position == 0)
            index = homePages.size() - 1;
        else if (position == views.size() - 1)
            index = 0;
        else
            index = position - 1;
        final HomePageData homePage = homePages.get(index);
        View view = views.get(position);
        ((TextView) view.findViewById(R.id.tv_home_page)).setText(homePage.getTitle());
        CustomImageView iv = (CustomImageView) view.findViewById(R.id.iv_home_page);
        // The placeholder is set before loading, so the page shows it stretched to fit until the
        // picture loads.
        iv.getHierarchy().setPlaceholderImage(R.drawable.view_pager_default_image, ScalingUtils.ScaleType.FIT_XY);
        loadBanner(index, iv);
        String type = homePage.getType();

        // Type 1 opens news, 2 a search and 3 a house detail; each click first reports with the
        // current city id, or an empty one when no city is set. Any other type gets no listener
        // here.
        if (type.equals("1")) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Properties reportProperties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                    reportProperties.setProperty("cityid", CityManager.getInstance().getCurrentCity() != null ? CityManager.getInstance().getCurrentCity().getCityid() : "");
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_headcover_clicknum",
                            reportProperties);
                    openNews(homePage.getNewsurl());
                }
            });
        } else if (type.equals("2")) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Properties reportProperties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                    reportProperties.setProperty("cityid", CityManager.getInstance().getCurrentCity() != null ? CityManager.getInstance().getCurrentCity().getCityid() : "");
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_headcover_clicknum",
                            reportProperties);
                    // Each HomePageCondition maps to a SearchCondition with id and param copied
                    // and value becoming content; the list is rebuilt on every click.
                    List<SearchCondition> searchConditions = new ArrayList<>();
                    for (HomePageCondition condition : homePage.getSearchcondition()) {
                        SearchCondition searchCondition = new SearchCondition();
                        searchCondition.setId(condition.getId());
                        searchCondition.setParam(condition.getParam());
                        searchCondition.setContent(condition.getValue());
                        searchConditions.add(searchCondition);
                    }
                    openSearchResult(searchConditions);
                }
            });
        } else if (type.equals("3")) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Properties reportProperties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                    reportProperties.setProperty("cityid", CityManager.getInstance().getCurrentCity() != null ? CityManager.getInstance().getCurrentCity().getCityid() : "");
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_headcover_clicknum",
                            reportProperties);
                    openHouseDetail(homePage.getHouseid());
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    private void loadBanner(int index, CustomImageView bannerImgView) {
        // An index outside the data, or a missing list, skips loading and leaves the placeholder.
        if (homePages == null || index < 0 || index >= homePages.size())
            return;
        // The picture URL's file name is replaced with 450 through HouseRequestBuilder before
        // loading; an empty result loads nothing.
        String url = HouseRequestBuilder.replaceUrlFileName(homePages.get(index).getPicurl(), "450");
        if (!TextUtils.isEmpty(url)) {
            bannerImgView.loadImage(url, R.drawable.view_pager_default_image);
        }
    }


    private void openNews(String href) {
        Intent intent = new Intent(activity, HouseNewsActivity.class);
        // The news page gets is_house true and can_show_share false alongside the URL.
        intent.putExtra("news_url", href);
        intent.putExtra("is_house", true);
        intent.putExtra("can_show_share", false);
        activity.startActivity(intent);
    }

    protected void openHouseDetail(String id) {
        Intent intent = new Intent(activity, HouseDetailActivity.class);
        intent.putExtra("house_id", id);
        activity.startActivity(intent);
    }

    private void openSearchResult(List<SearchCondition> params) {
        Intent intent = new Intent(activity, NewHouseActivity.class);
        intent.putExtra("is_search_result", true);
        intent.putExtra("is_ad_search", true);
        intent.putExtra("title_mode", "search_result");
        // Conditions are wrapped in a SelectSearchCondition only when non-null; the banner click
        // always passes a list, possibly empty.
        if (params != null) {
            SelectSearchCondition selectSearchCondition = new SelectSearchCondition();
            selectSearchCondition.setSelectData(params);
            intent.putExtra("search_condition_list", selectSearchCondition);
        }
        activity.startActivity(intent);
    }
}
