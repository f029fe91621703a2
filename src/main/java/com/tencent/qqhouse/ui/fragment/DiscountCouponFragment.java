/*
 * Shows a paged list of discounted housing projects for the current city, filtered through options
 * from a per-city search config that is reused from a same-day cache or fetched again. Network
 * results arrive in onHttpRecvOK, onHttpRecvError and onHttpRecvCancelled, which update adapter
 * data and then post numbered messages to a WeakHandler that switches between the loading view,
 * the discount list and a suggestion list. The fields page, mTotalCount, the SearchCondition
 * fields and orderType are shared by the filter callback, the load-more footer, the retry button
 * and the response handlers, and city must be set before loadPage runs. When the first page comes
 * back empty, suggested houses from the same response are converted and shown in a second list.
 * Tapping a discount starts a signup flow that may pass through login, a user update and a signup
 * request before a success dialog or an error toast appears.
 */
package com.tencent.qqhouse.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.listener.DiscountHouseListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.DiscountHouse;
import com.tencent.qqhouse.model.pojo.DiscountHouseList;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.adapter.DiscountHouseAdapter;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.PrivilegeSignupDialog;
import com.tencent.qqhouse.ui.view.expandtabview.ExpandTabView;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 获取优惠
 */
public class DiscountCouponFragment extends BaseFragment {
    // 大类筛选
    private ExpandTabView expandTabView;
    /**
     * Its visibility also acts as a flag: it becomes VISIBLE only once group configs have been
     * applied, and the retry button uses that to choose between reloading page 1 and running
     * gotoLogin again.
     */
    private ViewGroup selectLayout;

    /**
     * Shown by handler message 1001 before signup requests and dismissed by 1002, which both
     * signup outcome messages (106 and 107) queue.
     */
    private LoadingDialog waitDialog;
    /**
     * Read once in initData from DataCache; every request takes its city id from here, and
     * loadPage reads it without a null check, so the paths that reach loadPage only run after city
     * has been set.
     */
    private City city;
    private PullRefreshListView listView;
    /**
     * Its data is replaced when page 1 arrives and appended for later pages; its count is compared
     * with mTotalCount to decide what the footer offers.
     */
    private DiscountHouseAdapter discountAdapter;

    // 加载视图
    private LoadingView loadingView;
    // 显示页码
    private int page = 1;
    // 大数据推荐房源
    private List<SearchHouse> searchHouses = new ArrayList<SearchHouse>();
    /**
     * Filled by updateHouseList from searchHouses; the has-read broadcast receiver is also built
     * around this adapter.
     */
    private NewHouseAdapter searchResultAdapter;
    /**
     * Shown instead of listView when the first discount page is empty; its header row is added in
     * initViews.
     */
    private ListView emptyListView;
    // 当前城市是否相同
    private boolean isCurrentCity;
    // 筛选默认选中项
    private Map<String, String> searchParams = new HashMap<String, String>();
    // 大类配置字段
    private List<NewCitySearchConfig.GroupConfig> groupConfigs;
    // 下面是筛选项
    //区域
    private SearchCondition regionCondition = null;
    //价格
    private SearchCondition priceCondition = null;
    //地铁
    private SearchCondition subwayCondition = null;
    //物业类型
    private SearchCondition houseTypeCondition = null;
    //开盘时间
    private SearchCondition openDateCondition = null;
    //居室
    private SearchCondition unitCondition = null;
    //项目特色
    private SearchCondition featureCondition = null;
    //排序
    private SearchCondition orderCondition = null;
    //排序项
    private int orderType = 0;

    /**
     * Total taken from the latest list response. Example with page size 5 and a total of 12: after
     * pages 1, 2 and 3 the adapter holds 5, 10 and 12 items, and only after the third does the
     * count equal the total, so the footer switches to setFooterStatus(true, false, false).
     */
    private int mTotalCount;

    /**
     * Set in startLoginForResult and read in onActivityResult for request code 204, so the
     * privilege dialog reopens for the same house after login.
     */
    private DiscountHouse pendingHouse;

    /**
     * Registered in initListeners and unregistered in onDestroy.
     */
    private HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver houseHasReadReceiver;

    /**
     * Every view change triggered by a network callback goes through this handler; 100 shows
     * loading, 101 shows suggestions, 102 handles a failed load, 104 binds a first page, 105
     * refreshes after an append, 106 and 107 finish a signup, and 1001 and 1002 show and hide the
     * wait dialog.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Sent before a first-page request and by the retry button; both lists are
                    // hidden while loadingView is in state 3.
                    emptyListView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case 101:
                    // onHttpRecvOK has already refilled searchHouses before sending this message,
                    // so updateHouseList builds the suggestion rows from the latest response.
                    loadingView.setVisibility(View.GONE);
                    emptyListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    updateHouseList();
                    break;
                case 102:
                    // On page 1 the loading view shows a timeout error with its retry button; on
                    // later pages the page++ done by onLoadMore is undone, so the next footer tap
                    // asks for the same page again. Example: a failed request for page 3 sets page
                    // back to 2, and the next tap requests page 3 again.
                    if (1 == page) {
                        listView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        loadingView.setState(2);
                    } else {
                        page--;
                        listView.setFooterStatus(true, true, true);
                    }
                    break;
                case 104:
                    // discountAdapter.setData was already called in onHttpRecvOK; here the list is
                    // shown and scrolled back to the top, because this is a new first page.
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    // 列表重新绑定
                    listView.setVisibility(View.VISIBLE);
                    listView.setSelection(0);
                    // When the adapter already holds the full total, the footer is set without the
                    // load-more option; otherwise it keeps offering more.
                    if(mTotalCount == discountAdapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }

                    discountAdapter.notifyDataSetChanged();
                    break;
                case 105:
                    // Same footer rule as message 104, but without scrolling, so an appended page
                    // keeps the current scroll position.
                    if(mTotalCount == discountAdapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    discountAdapter.notifyDataSetChanged();
                    break;
                case 106:
                    // Queues 1002 instead of dismissing directly, so the wait dialog is closed
                    // after this case finishes and the success dialog has been created.
                    handler.sendEmptyMessage(1002);
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "housediscount_getdiscountsuccess_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    showSuccessDialog();
                    break;
                case 107:
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.msg_getprivilege_failed));
                    break;
                case 1001:
                    // The isShowing check keeps repeated 1001 messages from re-showing a dialog
                    // that is already up.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (waitDialog != null) {
                        waitDialog.dismissSafely();
                    }
                    break;
                default:
                    break;
            }
            // Returns true for every code, including unknown ones, so no message falls through to
            // other handling.
            return true;
        }
    });


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discount_coupon;
    }

    @Override
    protected void initViews() {
        // 大类配置
        expandTabView = (ExpandTabView) findView(R.id.fragment_discount_coupon_expand_tab_view);
        loadingView = (LoadingView) findView(R.id.loading_layout);
        listView = (PullRefreshListView) findView(R.id.fragment_discount_coupon_listView);
        emptyListView = (ListView) findView(R.id.fragment_discount_coupon_empty_listView);
        View headerView = View.inflate(getContext(), R.layout.view_search_empty_header, null);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set; it occupies position 0 in item clicks.
        emptyListView.addHeaderView(headerView);
        searchResultAdapter = new NewHouseAdapter(getContext(), emptyListView);
        emptyListView.setAdapter(searchResultAdapter);
        emptyListView.setVisibility(View.GONE);
        // With auto-loading off, further pages are requested only through the footer click
        // listener set in initListeners.
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        discountAdapter = new DiscountHouseAdapter(getActivity());
        listView.setAdapter(discountAdapter);

        waitDialog = new LoadingDialog(getActivity());
        selectLayout = (ViewGroup) findView(R.id.fragment_discount_coupon_select);
    }

    @Override
    protected void initListeners() {
        // The receiver wraps the suggestion adapter, so read-state broadcasts are applied to the
        // suggestion list.
        houseHasReadReceiver = new HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver(searchResultAdapter);
        HouseHasReadLocalBroadcastManager.getInstance().registerReceiver(houseHasReadReceiver);

        emptyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the header row returns no item here, which the null check skips.
                CommonHouse house = (CommonHouse) parent.getAdapter().getItem(position);
                if (null != house) {
                    openHouseDetail(house.getFid());
                }
            }
        });

        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Without a city, no page is consumed and nothing is requested.
                if (city != null) {
                    // The page is advanced before the request; a failure (message 102) moves it
                    // back.
                    page++;
                    loadPage(page, 5);
                }
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visible selectLayout means configs are already loaded, so only page 1 is
                // reloaded; otherwise gotoLogin reads today's cached config or requests it again.
                handler.sendEmptyMessage(100);

                if (selectLayout.getVisibility() == View.VISIBLE) {
                    page = 1;
                    loadPage(page, 5);
                } else {
                    gotoLogin();
                }
            }
        });

        expandTabView.setOnSelectConditionListener(new ExpandTabView.OnSelectConditionListener() {
            @Override
            public void onSelect(Map<String, NewCitySearchConfig.OptionValue> result,
                                 Map<String, String> descInfo) {
                // An empty result changes no filter and triggers no reload.
                if (result != null && result.size() > 0) {
                    // 构建上报所需的 Properties
                    Properties properties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                    // city is read without a check; the tab view only receives data from gotoLogin
                    // or the config response, which both run with city set.
                    properties.setProperty("city", city.getCityname());
                    properties.setProperty("cityid", city.getCityid());
                    //区域
                    if (result.containsKey("region")) {
                        NewCitySearchConfig.OptionValue regionData = result.get("region");
                        if (null != regionData) {
                            // Each condition object is created lazily on its first use and then
                            // reused for later selections.
                            if (regionCondition == null) {
                                regionCondition = new SearchCondition();
                            }
                            regionCondition.setId(regionData.getOptionvalue());
                            regionCondition.setContent(regionData.getOptiondesc());
                            regionCondition.setParam("region");
                            properties.setProperty("param", "区域");
                            properties.setProperty("desc", descInfo.get("region"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            regionCondition = null;
                        }
                    }
                    //物业类型
                    if (result.containsKey("housetype")) {
                        NewCitySearchConfig.OptionValue houseTypeData = result.get("housetype");
                        if (null != houseTypeData) {
                            if (houseTypeCondition == null) {
                                houseTypeCondition = new SearchCondition();
                            }
                            houseTypeCondition.setId(houseTypeData.getOptionvalue());
                            houseTypeCondition.setContent(houseTypeData.getOptiondesc());
                            houseTypeCondition.setParam("housetype");
                            properties.setProperty("param", "物业类型");
                            properties.setProperty("desc", descInfo.get("housetype"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            houseTypeCondition = null;
                        }
                    }
                    //价格
                    if (result.containsKey("price")) {
                        NewCitySearchConfig.OptionValue priceData = result.get("price");
                        if (null != priceData) {
                            if (priceCondition == null) {
                                priceCondition = new SearchCondition();
                            }
                            priceCondition.setId(priceData.getOptionvalue());
                            priceCondition.setContent(priceData.getOptiondesc());
                            priceCondition.setParam("price");
                            properties.setProperty("param", "价格");
                            properties.setProperty("desc", descInfo.get("price"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            priceCondition = null;
                        }
                    }
                    //开盘时间
                    if (result.containsKey("opendate")) {
                        NewCitySearchConfig.OptionValue openDateData = result.get("opendate");
                        if (null != openDateData) {
                            if (openDateCondition == null) {
                                openDateCondition = new SearchCondition();
                            }
                            openDateCondition.setId(openDateData.getOptionvalue());
                            openDateCondition.setContent(openDateData.getOptiondesc());
                            openDateCondition.setParam("opendate");
                            properties.setProperty("param", "开盘时间");
                            properties.setProperty("desc", descInfo.get("opendate"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            openDateCondition = null;
                        }
                    }
                    //项目特色
                    if (result.containsKey("feature")) {
                        NewCitySearchConfig.OptionValue featureData = result.get("feature");
                        if (null != featureData) {
                            if (featureCondition == null) {
                                featureCondition = new SearchCondition();
                            }
                            featureCondition.setId(featureData.getOptionvalue());
                            featureCondition.setContent(featureData.getOptiondesc());
                            featureCondition.setParam("feature");
                            properties.setProperty("param", "项目特色");
                            properties.setProperty("desc", descInfo.get("feature"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            featureCondition = null;
                        }
                    }
                    //居室
                    if (result.containsKey("unit")) {
                        NewCitySearchConfig.OptionValue unitData = result.get("unit");
                        if (null != unitData) {
                            if (unitCondition == null) {
                                unitCondition = new SearchCondition();
                            }
                            unitCondition.setId(unitData.getOptionvalue());
                            unitCondition.setContent(unitData.getOptiondesc());
                            unitCondition.setParam("unit");
                            properties.setProperty("param", "居室");
                            properties.setProperty("desc", descInfo.get("unit"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            unitCondition = null;
                        }
                    }
                    //排序
                    if (result.containsKey("order")) {
                        NewCitySearchConfig.OptionValue orderData = result.get("order");
                        if (null != orderData) {
                            // Only orderType is sent by loadPage, not orderCondition. A value such
                            // as "2" sets orderType to 2; a non-numeric value prints the stack
                            // trace and leaves orderType at its previous value while
                            // orderCondition still takes the raw string. Clearing the order key
                            // nulls orderCondition but leaves orderType unchanged.
                            try {
                                orderType = Integer.parseInt(orderData.getOptionvalue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (orderCondition == null) {
                                orderCondition = new SearchCondition();
                            }
                            orderCondition.setId(orderData.getOptionvalue());
                            orderCondition.setContent(orderData.getOptiondesc());
                            orderCondition.setParam("order");
                            properties.setProperty("param", "排序");
                            properties.setProperty("desc", descInfo.get("order"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            orderCondition = null;
                        }
                    }
                    //地铁
                    if (result.containsKey("subway")) {
                        NewCitySearchConfig.OptionValue subwayData = result.get("subway");
                        if (null != subwayData) {
                            if (subwayCondition == null) {
                                subwayCondition = new SearchCondition();
                            }
                            subwayCondition.setId(subwayData.getOptionvalue());
                            subwayCondition.setContent(subwayData.getOptiondesc());
                            subwayCondition.setParam("subway");
                            properties.setProperty("param", "地铁");
                            properties.setProperty("desc", descInfo.get("subway"));
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housediscount_option_clicknum", properties);
                        } else {
                            subwayCondition = null;
                        }
                    }

                    // Any filter change restarts the list at page 1 with a fresh loading state.
                    page = 1;
                    listView.setAutoLoading(false);
                    loadPage(page, 5);
                }
            }

        });

        discountAdapter.setListener(new DiscountHouseListener() {

            @Override
            public void onDiscountHouse(DiscountHouse house) {
                // A guest whose cached signup type is "1" must log in first (request code 204);
                // any other guest, and every logged-in user, gets the privilege dialog directly.
                if (null == UserInfoCache.getInstance().getUserInfo()) {
                    if ("1".equals(DataCache.getSignUpType())) {
                        startLoginForResult(house, 204);
                    } else {
                        showPrivilegeDialog(house);
                    }
                } else {
                    showPrivilegeDialog(house);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Preset selection handed to expandTabView.setData through searchParams; it does not set
        // featureCondition, which stays null until onSelect reports a feature.
        searchParams.put("feature", "90");
        // 初始化城市
        city = DataCache.getCurrentCity();
        city = DataCache.getCurrentCity();
        if (city != null) {
            // isCurrentCity is true only when the located city has the same id as the chosen city;
            // updateHouseList uses it to decide whether to show distances.
            if (LocationManageUtil.getInstance().getCity() != null) {
                isCurrentCity = (city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid()));
            } else {
                isCurrentCity = false;
            }
            // With no current city, no config or list request is ever made.
            gotoLogin();
        }
    }

    /**
     * 读取当天缓存的搜索配置并请求列表，没有时重新请求搜索配置
     */
    private void gotoLogin() {
        // The cached config is used only when it has an entry for this city and its saved date
        // string equals today's "yyyy-MM-dd" value. Example: a config saved on the previous day
        // gives a different string, so the settings are requested again.
        if (city != null) {
            String date = StringUtils.formatDate((Calendar.getInstance()), "yyyy-MM-dd");
            String moment = ConfigCache.getString("search_time_" + city.getCityid());
            NewCitySearchConfig config = DataCache.getNewCitySearchConfig(city.getCityid());
            if (config != null && config.getCityconf().get(city.getCityid()) != null
                    && date != null && date.equals(moment)) {
                // 读取大类
                groupConfigs = config.getCityconf().get(city.getCityid());
                selectLayout.setVisibility(View.VISIBLE);
                expandTabView.setData(groupConfigs, searchParams);
                page = 1;
                // Page size is fixed at 5 on every call in this class.
                loadPage(1, 5);
            } else {
                requestSearchSettings();
            }
        }
    }

    /**
     * 请求搜索配置条件
     */
    private void requestSearchSettings() {
        // 发送请求
        RequestSender.send(
                HouseRequestBuilder.buildSearchSettingRequest(city.getCityid()),
                this);
    }

    /**
     * 发送搜索请求
     *
     * @param page     请求页码
     * @param pageSize 每页大小
     */
    private void loadPage(final int page, final int pageSize) {

        // Checks the field page, not the parameter; every caller assigns the field before calling,
        // so both hold the same value when the loading view is shown.
        if (this.page == 1){
            handler.sendEmptyMessage(100);
        }

        // onHttpRecvOK tells the first page from later ones by whether the request's extra info
        // equals 1; the page number is passed both as a query string and as a trailing int.
        RequestSender.send(
                HouseRequestBuilder.buildDiscountListRequest(city.getCityid(),
                        Integer.toString(page),
                        Integer.toString(pageSize), regionCondition, subwayCondition,priceCondition, houseTypeCondition,
                        unitCondition, openDateCondition, featureCondition, String.valueOf(orderType), page),
                this);
    }

    @Override
    public void onHttpRecvOK(final HttpRequest request, Object result) {
        // Base handling runs before any tag-specific handling.
        super.onHttpRecvOK(request, result);
        HttpTag tag = request.getTag();
        if (HttpTag.NEW_SEARCH_SETTING.equals(tag)) {

            final NewCitySearchConfig newSearchConfig = (NewCitySearchConfig) result;
            // cityId is captured as a final local so the background task writes the cache under
            // the city that was current when the response arrived.
            final String cityId = city.getCityid();
            if (newSearchConfig != null && newSearchConfig.getCityconf().get(cityId) != null) {
                groupConfigs = newSearchConfig.getCityconf().get(cityId);
                selectLayout.setVisibility(View.VISIBLE);
                expandTabView.setData(groupConfigs, searchParams);

                // The cache is written off the UI thread; the saved date is what gotoLogin
                // compares, so this config is reused until the date string changes.
                TaskRunner.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        String date = StringUtils.formatDate((Calendar.getInstance()),
                                "yyyy-MM-dd");
                        ConfigCache.putString("search_time_" + cityId, date);
                        DataCache.saveNewCitySearchConfig(cityId, newSearchConfig);
                    }
                });
                // A freshly loaded config always restarts the list from page 1.
                page = 1;
                loadPage(1, 5);
            } else {
                // 请求失败或者无数据
                handler.sendEmptyMessage(102);
            }
        } else if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            // A null result sends no message, so the views stay as they were.
            if (result != null) {
                DiscountHouseList data = (DiscountHouseList) result;
                mTotalCount = data.getTotal();
                List<DiscountHouse> houses = data.getData();
                Object object = request.getExtraInfo();
                // object.equals(1) compares against the boxed Integer 1, so it matches only an
                // Integer extra info, not a String "1".
                if (null != object && object.equals(1)) {
                    if (houses.size() > 0) {

                        discountAdapter.setData(houses);
                        handler.sendEmptyMessage(104);
                    } else {
                        // Cleared before refilling, so the suggestion list shows only the latest
                        // response's suggestions.
                        searchHouses.clear();
                        List<SearchHouse> bigData = data.getBigdatasuggest();
                        searchHouses.addAll(bigData);
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    if (houses.size() > 0) {
                        discountAdapter.appendData(houses);
                        handler.sendEmptyMessage(105);
                    } else {
                        // An empty later page updates the footer directly instead of through the
                        // handler, and page keeps its incremented value.
                        listView.setFooterStatus(false, false, false);
                    }
                }
            }
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            // 报名
            BaseResponse data = (BaseResponse) result;
            // Status 100 counts as a successful signup (message 106); any other status or a null
            // response ends in the failure toast (107).
            if (data != null && data.getStatus() == 100) {
                handler.sendEmptyMessage(106);
            } else {
                handler.sendEmptyMessage(107);
            }
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag)) {
            // 报名
            BaseResponse data = (BaseResponse) result;
            if (data != null && data.getStatus() == 100) {
                handler.sendEmptyMessage(106);
            } else {
                handler.sendEmptyMessage(107);
            }
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            // The extra info is expected to be the DiscountHouse being signed up; on success the
            // signup continues through requestPrivilegeWithMobile. On success with any other extra
            // info, no message is sent.
            BaseResponse data = (BaseResponse) result;
            Object object = request.getExtraInfo();
            if (null != object && data != null && data.getStatus() == 100) {
                if (object instanceof DiscountHouse) {
                    DiscountHouse house = (DiscountHouse) object;
                    requestPrivilegeWithMobile(house);
                }
            } else {
                handler.sendEmptyMessage(107);
            }
        }
    }

    @Override
    public void onHttpRecvError(final HttpRequest request, HttpCode errorCode, String strMsg) {
        super.onHttpRecvError(request, errorCode, strMsg);
        HttpTag tag = request.getTag();
        // Errors and cancellations are handled alike: list and config requests fall back to
        // message 102, and signup requests and the user update to 107.
        if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            handler.sendEmptyMessage(102);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            handler.sendEmptyMessage(107);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag) || HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(107);
        } else if (HttpTag.NEW_SEARCH_SETTING.equals(tag)) {
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Uses the same tag-to-message mapping as onHttpRecvError, so a change to one mapping
        // should be mirrored in the other.
        super.onHttpRecvCancelled(request);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            handler.sendEmptyMessage(102);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            handler.sendEmptyMessage(107);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag) || HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(107);
        } else if (HttpTag.NEW_SEARCH_SETTING.equals(tag)) {
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * 显示获取优惠对话框
     *
     * @param house 获取优惠楼盘对象
     */
    private void showPrivilegeDialog(final DiscountHouse house) {
        // The title is built as pre-text, then the discount, then end-text; the discount is left
        // out when it is empty or equals "优惠待定". Example: a discount of "9折" gives pre + "9折" +
        // end.
        final PrivilegeSignupDialog dialog = new PrivilegeSignupDialog(getActivity());
        if (null != house) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.dialog_get_privilege_pre));
            if (!"".equals(house.getDiscount())
                    && !"优惠待定".equals(house.getDiscount())) {
                sb.append(house.getDiscount());
            }
            sb.append(getString(R.string.dialog_get_privilege_end2));
            dialog.setTitle(sb.toString());
        }
        dialog.setVerifiedListener(new PrivilegeSignupDialog.OnVerifiedListener() {
            @Override
            public void onVerified(boolean isVerified) {

                // Name and mobile are read when the user confirms, not when the dialog opens, so
                // edits made in the dialog are picked up.
                NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                // Guests sign up through the mobile signup request; logged-in verified users first
                // update their user data (UPDATE_USER then continues to the signup); logged-in
                // unverified users sign up directly.
                if (null == UserInfoCache.getInstance().getUserInfo()) {
                    requestPrivilegeAsGuest(house, nameAndMobile);
                } else {
                    if (isVerified) {
                        requestPrivilegeAsUser(house);
                    } else {
                        requestPrivilegeWithMobile(house);

                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 根据手机号码获取优惠
     *
     * @param house 楼盘
     */
    private void requestPrivilegeWithMobile(final DiscountHouse house) {
        // Returns before the wait dialog is shown, so a missing house or city leaves no dialog
        // open.
        if (null == house || null == city) {
            return;
        }
        NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
        // The wait dialog stays up until the signup response sends 106 or 107, which both queue
        // 1002.
        handler.sendEmptyMessage(1001);
        RequestSender.send(
                HouseRequestBuilder.buildSignupHouseRequest(city.getCityid(), "" + house.getHid(), nameAndMobile),
                DiscountCouponFragment.this);
    }

    /**
     * 未登陆时获取优惠
     *
     * @param house        楼盘数据
     * @param nameAndPhone 获取优惠的用户姓名和手机号
     */
    private void requestPrivilegeAsGuest(final DiscountHouse house, final NameAndMobile nameAndPhone) {
        if (null == house || null == city) {
            return;
        }

        handler.sendEmptyMessage(1001);
        RequestSender.send(
                HouseRequestBuilder.buildMobileSignupHouseRequest(city.getCityid(), "" + house.getHid(), nameAndPhone),
                DiscountCouponFragment.this);
    }

    /**
     * 登录后获取优惠
     *
     * @param house 楼盘数据
     */
    private void requestPrivilegeAsUser(final DiscountHouse house) {
        // 更新用户真实姓名和手机号完成后进行报名
        RequestSender.send(
                HouseRequestBuilder.buildUpdateUserRequest(DataCache.getNameAndMobile(), house),
                DiscountCouponFragment.this);
    }

    /**
     *  关闭筛选弹出层
     * @return 弹出层未被关闭时返回 true
     */
    public boolean isExpandTabClosed() {
        // Returns the negation of dismissPopup's result, so callers get true exactly when
        // dismissPopup reports false.
        boolean closed = expandTabView.dismissPopup();
        return !closed;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Closes the filter popup whenever the fragment is hidden, so it is not left open over
            // other content.
            expandTabView.dismissPopup();
        }
    }

    private void showSuccessDialog() {

        final MessageDialog dialog = new MessageDialog(getActivity());

        dialog.setSuccess(true);

        dialog.setMessage(getString(R.string.msg_getprivilege_success_end3));

        dialog.setConfirmButton(getString(R.string.dialog_btn_know), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button only closes the dialog; nothing else happens on confirm.
                dialog.dismissSafely();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners.
        HouseHasReadLocalBroadcastManager.getInstance().unregisterReceiver(houseHasReadReceiver);
    }

    /**
     * 跳转到登陆界面
     */
    public void startLoginForResult(DiscountHouse house, int callCode) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Stored before launching login, because onActivityResult has only the request code to go
        // on.
        pendingHouse = house;
        startActivityForResult(intent, callCode);
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled login does not open the
        // dialog; only request code 204 from onDiscountHouse leads to it.
        if (resultCode != 0) {
            if (204 == requestCode){
                showPrivilegeDialog(pendingHouse);
            }
        }
    }

    /**
     * 更新大数据房源
     */
    private void updateHouseList() {
        // Each SearchHouse is copied field by field into a CommonHouse because the suggestion
        // adapter takes CommonHouse items; the price shown comes from getFpricedisplaystr.
        if (searchHouses != null) {

            List<CommonHouse> list = new ArrayList<CommonHouse>();
            for (SearchHouse searchHouse : searchHouses) {

                CommonHouse commonHouse = new CommonHouse();
                commonHouse.setFid(searchHouse.getFid());
                commonHouse.setFname(searchHouse.getFname());
                commonHouse.setFaddress(searchHouse.getFaddress());
                commonHouse.setFcover(searchHouse.getFcover());
                commonHouse.setFprice(searchHouse.getFpricedisplaystr());
                commonHouse.setFsellstatus(searchHouse.getFsellstatus());
                commonHouse.setPrice_pre(searchHouse.getPrice_pre());
                commonHouse.setPrice_unit(searchHouse.getPrice_unit());
                commonHouse.setPrice_value(searchHouse.getPrice_value());
                commonHouse.setHas_agent(searchHouse.getHas_agent());
                commonHouse.setHui(searchHouse.getHui());
                commonHouse.setFregion(searchHouse.getFregion());
                commonHouse.setBookmark(searchHouse.getBookmark());
                commonHouse.setWii(searchHouse.getWii());
                // A distance is set only for the located city, with a nonzero device position and
                // coordinates that pass isValidLatLng; otherwise the distance is left unset.
                if (isCurrentCity) {
                    if (0 != LocationManageUtil.getInstance().getLatitude() && 0 != LocationManageUtil.getInstance().getLongitude()
                            && MapUtils.isValidLatLng(searchHouse.getLng(), searchHouse.getLat())) {
                        // Longitude comes before latitude for both points.
                        commonHouse.setDistance(MapUtils.getDistanceText(
                                LocationManageUtil.getInstance().getLongitude(),
                                LocationManageUtil.getInstance().getLatitude(),
                                Double.valueOf(searchHouse.getLng()),
                                Double.valueOf(searchHouse.getLat())));
                    }
                }

                list.add(commonHouse);
            }
            // Replaces the whole suggestion list on each call instead of appending to it.
            searchResultAdapter.setData(list);
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 房源详情
     *
     * @param fid 房源 id
     */
    private void openHouseDetail(String fid) {
        Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
        // The house id is passed under the "house_id" extra; this is also the path taken for
        // suggestion-list clicks.
        intent.putExtra("house_id", fid);
        startActivity(intent);
    }
}
