/*
 * Lets a chat user pick a house to share: it lists either the user's favourite houses or keyword
 * search results for the current city, and tapping a row opens a ShareHouseDialog for that house.
 * onCreate reads the launch extras, may start a location fix, builds the views and sends the first
 * request. onHttpRecvOK and onHttpRecvError convert replies into the shared houses list and post a
 * message id to the handler, and only the handler switches between the loading view and the list.
 * When the chosen city is the located city, rendering also waits for onLocationResult, and an
 * EventBus event for the current account closes the screen.
 */
package com.tencent.qqhouse.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.SearchHouseEvent;
import com.tencent.qqhouse.im.view.ShareHouseDialog;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CollectHouse;
import com.tencent.qqhouse.model.pojo.CollectHouseList;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LocationCallback so that, once startLoginActivity registers it, location results
 * reach onLocationResult.
 */
public class IMHouseSelectActivity extends BaseActivity implements LocationManageUtil.LocationCallback {
    private HouseTitleBar titleBar;
    private TextView collectHouseText;
    private PullRefreshListView listView;
    private LoadingView loadingView;
    private NewHouseAdapter adapter;

    /**
     * The one list that conversions fill, the adapter shows and item clicks read; a list position
     * is used directly as an index into it.
     */
    private List<CommonHouse> houses;

    private String chattingName;
    /**
     * Passed through unchanged to IMHouseSearchActivity and ShareHouseDialog; it is 0 when the
     * launch extra is missing.
     */
    private int detailHashCode;
    // 是否以搜索模式启动
    private boolean searchMode = false;
    /**
     * pageSize, page and offset are sent as strings with each search request; offset is never
     * changed here, so page alone moves through the results.
     */
    private int pageSize = 20;
    private int page = 1;
    private String keyword = null;
    private int offset = 0;
    /**
     * Result count from the last search reply; comparing it with houses.size() decides whether the
     * footer still offers more.
     */
    private int total;

    /**
     * Coordinates of the last successful fix; they are meaningful only while locationSuccess is
     * true.
     */
    private double longitude;
    private double latitude;

    private City city;
    // 是否有数据
    private boolean hasData;
    // 是否是同城
    private boolean sameCity;
    // 定位是否完成
    private boolean locationReceived;
    // 定位是否成功
    private boolean locationSuccess;

    /**
     * The extra keys must match the ones read in startLoginActivity; a missing extra falls back to
     * false, null or 0 there.
     */
    public static void start(Context context, boolean isSearchMode, String keyword, String chattingName,
                             int detailHashCode) {
        Intent intent = new Intent(context, IMHouseSelectActivity.class);
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("param_im_is_start_for_search", isSearchMode);
        intent.putExtra("im_chatting_name", chattingName);
        intent.putExtra("param_im_detail_activity_hashcode", detailHashCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_house_select);
        // Must run first: it reads the extras and sets searchMode, city and sameCity, which
        // initViews, bindListeners and requestData all branch on.
        startLoginActivity();
        initViews();
        bindListeners();
        requestData();
    }

    private void startLoginActivity() {
        searchMode = getIntent().getBooleanExtra("param_im_is_start_for_search", false);
        keyword = getIntent().getStringExtra("search_keyword");
        chattingName = getIntent().getStringExtra("im_chatting_name");
        detailHashCode = getIntent().getIntExtra("param_im_detail_activity_hashcode", 0);
        houses = new ArrayList<>();
        city = DataCache.getCurrentCity();
        // finish() does not stop onCreate, so the views are still built; requestData then shows
        // the loading state but sends no request because city is null.
        if (city == null) {
            finish();
        } else {
            if (LocationManageUtil.getInstance().getCity() != null) {
                // Location is requested only when the chosen city's id equals the located city's
                // id; otherwise locationReceived stays false, and the MSG_CONTENT check has a
                // separate branch for that case.
                sameCity = city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
                if (sameCity) {
                    // The callback is set before startLocation so the result is delivered to
                    // onLocationResult.
                    LocationManageUtil.getInstance().setCallback(this);
                    LocationManageUtil.getInstance().startLocation();
                }
            } else {
                sameCity = false;
            }
        }
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        if (!searchMode) {
            titleBar.showCancelButton();
        }
        titleBar.setTitleText(getResources().getString(R.string.im_house_select_title));

        collectHouseText = (TextView) findViewById(R.id.txt_collect_house);
        listView = (PullRefreshListView) findViewById(R.id.lv_house_list);
        // With no header, list positions match indexes into houses; with auto-loading off, the
        // next search page is requested only through the foot-view listener set in bindListeners.
        listView.setHasHeader(false);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        adapter = new NewHouseAdapter(this, listView);
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // Search mode hides the favourites label, while favourites mode shows the title-bar search
        // button that leads to IMHouseSearchActivity.
        if (searchMode) {
            collectHouseText.setVisibility(View.GONE);
        } else {
            titleBar.setSearchVisible(true);
            collectHouseText.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // Registered here and unregistered in onDestroy; handleShareHouseCard receives the events.
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });

        if (searchMode) {
            listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The increment happens before the request; if the request fails with
                    // MAP_SEARCH_HOUSE_MORE, onHttpRecvError decrements it so a retry asks for the
                    // same page again.
                    page++;
                    requestSearchHouses();
                }
            });
        } else {
            titleBar.setRightSearchListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMHouseSearchActivity.start(IMHouseSelectActivity.this, chattingName, detailHashCode);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the analytics event name depends on the mode; the click is recorded even
                // when the position is ignored below.
                if (searchMode) {
                    BossSDKManager.trackCustomEvent(
                            AppManager.getInstance().getContext(),
                            "groupchat_housesharesel_serhouse_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                } else {
                    BossSDKManager.trackCustomEvent(
                            AppManager.getInstance().getContext(),
                            "groupchat_housesharesel_favhouse_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                }

                // Any position outside houses is ignored, such as one at or past its end.
                if (position >= 0 && position < houses.size()) {
                    CommonHouse house = houses.get(position);
                    // ShareHouseDialog takes a SearchHouse, so the row is converted back; the
                    // computed distance is not carried over.
                    SearchHouse searchHouse = toSearchHouse(house);
                    new ShareHouseDialog(IMHouseSelectActivity.this, searchHouse, chattingName, detailHashCode).show();
                }
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole first request, including switching back to the loading
                // view.
                requestData();
            }
        });
        loadingView.setIMHouseSelectEmptyButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMHouseSearchActivity.start(IMHouseSelectActivity.this, chattingName, detailHashCode);
            }
        });
    }

    private void requestData() {
        // The loading state is posted before the request goes out, even when city is null and no
        // request is sent.
        handler.sendEmptyMessage(MessageId.MSG_START_REQUEST);
        if (city != null) {
            if (searchMode) {
                requestSearchHouses();
            } else {
                requestCollectHouses();
            }
        }
    }

    private void requestCollectHouses() {
        // The favourites request carries only the city id, so it has no paging and no footer
        // loading.
        RequestSender.send(HouseRequestBuilder.buildCollectHouseListRequest(city.getCityid()), this);
    }

    private void requestSearchHouses() {
        // Only city id, keyword, offset, page and pageSize are set, and the other filters are
        // null. For example, on the second page it sends offset "0", page "2" and page size "20".
        RequestSender.send(HouseRequestBuilder.buildSearchHouseRequest(city.getCityid(), null, null, null, null, keyword,
                null, null, null, null, null, null, null, offset + "", page + "", pageSize + ""), this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        // The reply type is chosen by the request tag; a tag not named here is ignored.
        if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_LIST.equals(tag)) {
            CollectHouseList list = (CollectHouseList) result;
            // Favourites are appended without clearing first, and an empty or null reply clears
            // the list and shows the empty state instead.
            if (list != null && list.getData() != null && list.getData().length > 0) {
                CommonHouse house;
                for (CollectHouse collectHouse : list.getData()) {
                    house = convertCollectHouse(collectHouse);
                    houses.add(house);
                }
                // hasData becomes true on the first non-empty reply, and none of the empty
                // branches set it back to false.
                if (!hasData) {
                    hasData = true;
                }
                handler.sendEmptyMessage(MessageId.MSG_CONTENT);
            } else {
                houses.clear();
                handler.sendEmptyMessage(MessageId.MSG_EMPTY);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            SearchHouseList list = (SearchHouseList) result;
            if (list != null && list.getData() != null && list.getData().length > 0) {
                CommonHouse house;
                // A first-page search reply replaces the whole list, unlike the
                // MAP_SEARCH_HOUSE_MORE branch below, which appends.
                houses.clear();
                for (SearchHouse searchHouse : list.getData()) {
                    house = convertSearchHouse(searchHouse);
                    houses.add(house);
                }
                // The page number from the server overwrites the local counter, so the next
                // load-more increments from it.
                page = list.getPage();
                total = Integer.valueOf(list.getTotal());
                if (!hasData) {
                    hasData = true;
                }
                handler.sendEmptyMessage(MessageId.MSG_CONTENT);
            } else {
                houses.clear();
                handler.sendEmptyMessage(MessageId.MSG_EMPTY);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            SearchHouseList list = (SearchHouseList) result;
            // An empty or null more-page reply sends no message, so the list and the footer keep
            // their current state.
            if (list != null && list.getData() != null && list.getData().length > 0) {
                CommonHouse house;
                for (SearchHouse searchHouse : list.getData()) {
                    house = convertSearchHouse(searchHouse);
                    houses.add(house);
                }
                page = list.getPage();
                total = Integer.valueOf(list.getTotal());
                handler.sendEmptyMessage(MessageId.MSG_MORE_HOUSE);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        // The favourites list and the first search page show a full-screen error.
        if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_LIST.equals(tag)
                || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            // Only ERROR_NO_CONNECT gets the no-network screen; every other code is shown as
            // MSG_ERROR.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(MessageId.MSG_NO_NET);
            } else {
                handler.sendEmptyMessage(MessageId.MSG_ERROR);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            // Undoes the page++ from the load-more listener.
            page--;
            handler.sendEmptyMessage(MessageId.MSG_MORE_ERROR);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    private CommonHouse convertCollectHouse(CollectHouse house) {
        CommonHouse commonHouse = new CommonHouse();
        // Favourites carry the house id in hid and the sell status in sellstatus, which are copied
        // into the common fid and fsellstatus fields.
        commonHouse.setFid(house.getHid());
        commonHouse.setFname(house.getFname());
        commonHouse.setFaddress(house.getFaddress());
        commonHouse.setFcover(house.getFcover());
        commonHouse.setFprice(house.getFprice());
        commonHouse.setFsellstatus(house.getSellstatus());
        commonHouse.setPrice_pre(house.getPrice_pre());
        commonHouse.setPrice_unit(house.getPrice_unit());
        commonHouse.setPrice_value(house.getPrice_value());
        commonHouse.setHas_agent(house.getHas_agent());
        commonHouse.setHui(house.getHui());
        commonHouse.setFregion(house.getFregion());
        commonHouse.setBookmark(house.getBookmark());
        commonHouse.setWii(house.getWii());
        commonHouse.setBig_cover(house.getBig_cover());
        // Distance is filled in only when the location is already known at conversion time. Houses
        // converted earlier get no distance, nor does a house without coordinates.
        if (sameCity && locationSuccess && MapUtils.isValidLatLng(house.getLng(), house.getLat())) {
            commonHouse.setDistance(MapUtils.getDistanceText(
                    longitude, latitude, Double.valueOf(house.getLng()), Double.valueOf(house.getLat())));
        }
        return commonHouse;
    }

    private CommonHouse convertSearchHouse(SearchHouse house) {
        CommonHouse commonHouse = new CommonHouse();
        commonHouse.setFid(house.getFid());
        commonHouse.setFname(house.getFname());
        commonHouse.setFaddress(house.getFaddress());
        commonHouse.setFcover(house.getFcover());
        // The search reply's display price string becomes the common fprice, and toSearchHouse
        // maps it back the same way.
        commonHouse.setFprice(house.getFpricedisplaystr());
        commonHouse.setFsellstatus(house.getFsellstatus());
        commonHouse.setPrice_pre(house.getPrice_pre());
        commonHouse.setPrice_unit(house.getPrice_unit());
        commonHouse.setPrice_value(house.getPrice_value());
        commonHouse.setHas_agent(house.getHas_agent());
        commonHouse.setHui(house.getHui());
        commonHouse.setFregion(house.getFregion());
        commonHouse.setBookmark(house.getBookmark());
        commonHouse.setWii(house.getWii());
        commonHouse.setBig_cover(house.getBig_cover());
        if (sameCity && locationSuccess && MapUtils.isValidLatLng(house.getLng(), house.getLat())) {
            commonHouse.setDistance(MapUtils.getDistanceText(
                    longitude, latitude, Double.valueOf(house.getLng()), Double.valueOf(house.getLat())));
        }
        return commonHouse;
    }

    private SearchHouse toSearchHouse(CommonHouse commonHouse) {
        SearchHouse house = new SearchHouse();
        house.setFid(commonHouse.getFid());
        house.setFname(commonHouse.getFname());
        house.setFaddress(commonHouse.getFaddress());
        house.setFcover(commonHouse.getFcover());
        house.setFpricedisplaystr(commonHouse.getFprice());
        house.setFsellstatus(commonHouse.getFsellstatus());
        house.setPrice_pre(commonHouse.getPrice_pre());
        house.setPrice_unit(commonHouse.getPrice_unit());
        house.setPrice_value(commonHouse.getPrice_value());
        house.setHas_agent(commonHouse.getHas_agent());
        house.setHui(commonHouse.getHui());
        house.setFregion(commonHouse.getFregion());
        house.setBookmark(commonHouse.getBookmark());
        house.setWii(commonHouse.getWii());
        house.setBig_cover(commonHouse.getBig_cover());
        return house;
    }

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType type, BDLocation location, String error) {
        // This is set on failure as well, so the list held on the loading view is released either
        // way; after a failure the coordinates keep their previous values and locationSuccess
        // stays false, so no distances are added.
        locationReceived = true;
        if (type == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            locationSuccess = true;
        }
        // Re-sends the render that was held back while waiting for a location result.
        if (hasData && sameCity) {
            handler.sendEmptyMessage(MessageId.MSG_CONTENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for an object that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareHouseCard(SearchHouseEvent event) {
        // Events for other accounts are ignored; only one for the current account closes this
        // screen.
        if (event.isForCurrentAccount()) {
            finish();
        }
    }

    private void closeWithAnimation() {
        // overridePendingTransition is called right after finish() so it sets this screen's exit
        // animation, which differs by mode.
        finish();
        if (searchMode) {
            overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
        } else {
            overridePendingTransition(0, R.anim.push_out_to_bottom);
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * Only the distinct values matter; they are the msg.what codes sent to the handler below.
     */
    private static class MessageId {
        private static final int MSG_START_REQUEST = 256;
        private static final int MSG_CONTENT = 257;
        private static final int MSG_EMPTY = 258;
        private static final int MSG_NO_NET = 259;
        private static final int MSG_ERROR = 260;
        private static final int MSG_MORE_HOUSE = 261;
        private static final int MSG_MORE_ERROR = 262;
    }

    /**
     * Every view change goes through here: request, reply and location callbacks only post these
     * ids.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MessageId.MSG_START_REQUEST:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                case MessageId.MSG_CONTENT:
                    // When the chosen city is the located city, the list stays on the loading view
                    // until a location result has arrived, so distances can be shown;
                    // onLocationResult sends this message again once a result, fix or failure,
                    // arrives.
                    if ((sameCity && hasData && locationReceived) || (!sameCity && hasData)) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(4);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setData(houses);
                        adapter.notifyDataSetChanged();
                        if (searchMode) {
                            // With total 45, a first page of 20 leaves the footer offering more,
                            // and only a list that holds exactly 45 hides it.
                            if (houses.size() == total) {
                                listView.setFooterStatus(false, false, false);
                            } else {
                                listView.setFooterStatus(true, true, false);
                            }
                        } else {
                            // The favourites list is never paged, so its footer is always off.
                            listView.setFooterStatus(false, false, false);
                        }
                    }
                    break;
                case MessageId.MSG_EMPTY:
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    // In favourites mode, the empty state depends on whether UserInfoCache holds
                    // user info (state 12) or not (state 13).
                    if (searchMode) {
                        loadingView.setState(1);
                    } else if (UserInfoCache.getInstance().getUserInfo() != null) {
                        loadingView.setState(12);
                    } else {
                        loadingView.setState(13);
                    }
                    break;
                case MessageId.MSG_NO_NET:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case MessageId.MSG_ERROR:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    // Any failure other than no connection is shown with the ERROR_NET_TIMEOUT
                    // error state.
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                case MessageId.MSG_MORE_HOUSE:
                    adapter.setData(houses);
                    adapter.notifyDataSetChanged();
                    // Unlike MSG_CONTENT, a complete appended list keeps the first footer flag
                    // true, using (true, false, false).
                    if (houses.size() == total) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    break;
                case MessageId.MSG_MORE_ERROR:
                    // No view changes here; the page counter was already reset in onHttpRecvError.
                    break;
            }
            return true;
        }
    });
}
