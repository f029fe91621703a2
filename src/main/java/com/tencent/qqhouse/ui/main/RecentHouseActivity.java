/*
 * Shows a paged list of newly opened houses for the current city and lets the user narrow it with
 * filter tabs. initData either reuses the city's cached search config when it was saved on the
 * same calendar day, or fetches it. Once a config is applied, the list request is sent. Network
 * callbacks update the shared state (houses, pageIndex, totals and flags) and post numeric
 * messages to the handler, and only the handler changes the views. When the chosen city is also
 * the located city, location is started and the first drawing waits for both the location result
 * and the house data, so distances can be shown. A filter choice restarts from page 1, and
 * load-more raises pageIndex, which is lowered again if that page fails.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.expandtabview.ExpandTabView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 新近楼盘
 */
public class RecentHouseActivity extends BaseActivity implements LocationManageUtil.LocationCallback {
    private PullRefreshListView houseListView;
    private NewHouseAdapter houseAdapter;
    private Button backButton, clearSearchButton;
    private ExpandTabView expandTabView;
    private TextView conditionText;
    /**
     * Tab configuration for the current city, taken from the search config's cityconf map under
     * the city id and passed to expandTabView.
     */
    private List<NewCitySearchConfig.GroupConfig> groupConfigs;
    /**
     * Initial tab selections handed to expandTabView.setData; the only entry is the default
     * "order" added in initData.
     */
    private Map<String, String> conditionParams = new HashMap();
    /**
     * Set to true once a usable search config has been applied, from cache or network; the retry
     * button then re-requests only the list instead of the config.
     */
    private boolean usingCachedSearchConfig = false;
    // 区域
    private SearchCondition regionCondition = null;
    // 均价
    private SearchCondition priceCondition = null;
    // 物业类型
    private SearchCondition houseTypeCondition = null;
    // 开盘时间
    private SearchCondition openDateCondition = null;
    // 地铁
    private SearchCondition subwayCondition = null;
    // 户型
    private SearchCondition unitCondition = null;
    // 项目特点
    private SearchCondition featureCondition = null;
    // 排序
    private SearchCondition orderCondition = null;
    /**
     * Order value sent with every list request. resetOrderCondition puts it back to the default 4,
     * and a chosen order option replaces it only if its value parses as an int.
     */
    private int orderValue = 4;
    /**
     * Pages are 1-based; isFirstPage compares pageIndex with this.
     */
    private final int startPage = 1;
    /**
     * Load-more increments pageIndex before sending, a failed or empty load-more decrements it,
     * and a successful response overwrites it with the page the server reports.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * Together these decide whether the footer offers more: with pageSize 20, 40 houses loaded out
     * of a total of 55 and a last page of 20 items, both tests pass and load-more shows; a last
     * page of 15 items hides it.
     */
    private int totalHouseCount, currentPageCount;
    /**
     * Total from the first non-empty list response only. It stays 0 if nothing was ever found, and
     * then an empty result shows the full-screen empty state instead of the empty header with
     * suggestions.
     */
    private int initialTotalCount;
    private boolean isFirstLoad = true;
    private LoadingView loadingView;
    private City city;
    private HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver houseHasReadReceiver;

    /**
     * Becomes true at the first non-empty list response; nothing in this class sets it back to
     * false.
     */
    private boolean hasHouseData;
    /**
     * True when the selected city's id equals the located city's id; only then is location started
     * and list drawing deferred until locationReceived.
     */
    private boolean hasCityLocation;
    private double longitude;
    private double latitude;

    /**
     * Set on any location result, success or failure, so a failed fix still releases the deferred
     * drawing in message 201.
     */
    private boolean locationReceived = false;

    /**
     * Set only on a successful fix and gates the distance text in refreshHouseAdapter.
     */
    private boolean locationValid = false;
    /**
     * Raw results shown in the list: replaced by a first page, appended to by load-more, and
     * replaced by the server's suggestions when a search comes back empty.
     */
    private List<SearchHouse> houses = new ArrayList<SearchHouse>();
    private View emptyHeaderView;

    /**
     * True between an empty-result message (202) and the next loading start (200).
     * refreshHouseAdapter uses it both to choose the adapter's recent mode and to decide whether
     * houses without an open date are dropped.
     */
    private boolean lastRequestEmpty = false;

    /**
     * Message codes come from the network and location callbacks; keeping every view change in
     * this callback serialises UI updates on the handler's thread.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200: // 开始请求新房列表，显示加载View，隐藏ListView
                    lastRequestEmpty = false;
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    emptyHeaderView.setVisibility(View.GONE);
                    houseListView.setVisibility(View.GONE);
                    break;
                case 201: // 新房请求成功，隐藏加载View，显示ListView，更新List
                    // For the located city the list is refreshed only after both location and data
                    // have arrived; if data comes first, onLocationResult posts 201 again later.
                    // The lines after this block still run, so the list is made visible either
                    // way.
                    if (hasCityLocation) {
                        if (locationReceived && hasHouseData) {
                            loadingView.setVisibility(View.GONE);
                            loadingView.setState(4);
                            refreshHouseAdapter();
                        }
                    } else {
                        if (hasHouseData) {
                            loadingView.setVisibility(View.GONE);
                            loadingView.setState(4);
                            refreshHouseAdapter();
                        }
                    }
                    houseListView.setVisibility(View.VISIBLE);
                    // houses holds every loaded page, so comparing its size with the server total
                    // and checking that the last page was full decides whether another page may
                    // exist.
                    if (houses.size() != totalHouseCount && currentPageCount >= pageSize) {
                        houseListView.setFooterStatus(true, true, false);
                    } else {
                        houseListView.setFooterStatus(false, false, false);
                    }
                    // A fresh first page (new filter or retry) scrolls back to the top; load-more
                    // pages keep the current position.
                    if (isFirstPage()) {
                        houseListView.setSelection(0);
                    }
                    updateTotalText();
                    emptyHeaderView.setVisibility(View.GONE);
                    break;
                case 202: // 新房数据为空，显示空布局
                    lastRequestEmpty = true;
                    // No non-empty result has been seen on this screen, so there is no list to
                    // fall back to and the full-screen empty state is used.
                    if (initialTotalCount <= 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(6);
                        houseListView.setFooterStatus(true, false, false);
                    } else {
                        updateTotalText();
                        loadingView.setVisibility(View.GONE);
                        emptyHeaderView.setVisibility(View.VISIBLE);
                        houseListView.setVisibility(View.VISIBLE);
                        houseListView.setFooterStatus(true, false, false);
                        // With lastRequestEmpty set, this shows the suggestion houses that
                        // onHttpRecvOK put into houses, without the open-date filter.
                        refreshHouseAdapter();
                    }
                    break;
                case 203: // 新房请求失败，显示失败布局
                    emptyHeaderView.setVisibility(View.GONE);
                    houseListView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    // Only a no-connection error reaches 203; every other error and every
                    // cancellation uses 204.
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case 204: // 新房请求失败，显示失败布局
                    emptyHeaderView.setVisibility(View.GONE);
                    houseListView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case 205: // 新房列表加载更多成功，更新List
                    refreshHouseAdapter();
                    if (houses.size() != totalHouseCount && currentPageCount >= pageSize) {
                        houseListView.setFooterStatus(true, true, false);
                    } else {
                        houseListView.setFooterStatus(false, false, false);
                    }
                    houseListView.setVisibility(View.VISIBLE);
                    emptyHeaderView.setVisibility(View.GONE);
                    break;
                case 206: // 新房列表加载更多失败，显示失败状态
                    // A failed or empty load-more keeps the loaded rows and only switches the
                    // footer, so the user can try the same page again.
                    houseListView.setFooterStatus(true, true, true);
                    houseListView.setVisibility(View.VISIBLE);
                    emptyHeaderView.setVisibility(View.GONE);
                    break;
                case 207: // 请求房源列表
                    // The config paths post this instead of calling requestHouseList directly, so
                    // the request is sent from the handler after the messages already queued.
                    requestHouseList();
                    break;
            }

            return true;
        }
    });

    /**
     * Views are bound first because the listeners use them, and the listeners are set before
     * initData because initData can start requests and location whose results reach those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recent_house);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what initListeners and initData set up: location updates and the house-read
        // receiver.
        LocationManageUtil.getInstance().stopLocation();
        HouseHasReadLocalBroadcastManager.getInstance().unregisterReceiver(houseHasReadReceiver);

        super.onDestroy();
    }

    /**
     * Binds the views and prepares the list: a plain header, a wrapper header holding the
     * empty-result header, a footer for load-more, and the adapter.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        conditionText = (TextView) findViewById(R.id.txt_new_house_condition);
        clearSearchButton = (Button) findViewById(R.id.btn_clear_search_config);
        clearSearchButton.setVisibility(View.GONE);
        houseListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        View header = View.inflate(this, R.layout.layout_list_header, null);
        houseListView.addHeaderView(header);
        emptyHeaderView = View.inflate(this, R.layout.view_search_empty_header, null);
        // The empty-result header sits inside a wrapper that stays in the list as a header, so
        // messages 201–206 can show or hide it by visibility without adding or removing header
        // views.
        FrameLayout layout = new FrameLayout(this);
        layout.addView(emptyHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyHeaderView.setVisibility(View.GONE);
        houseListView.addHeaderView(layout);
        // These header and footer flags are set before initHeaderFooter.
        houseListView.setHasHeader(false);
        houseListView.setHasFooter(true);
        houseListView.initHeaderFooter();
        houseListView.setAutoLoading(false);
        // The adapter gets the list view as well; it is the same adapter the house-read receiver
        // below is given.
        houseAdapter = new NewHouseAdapter(this, houseListView);
        houseListView.setAdapter(houseAdapter);
        loadingView = (LoadingView) findViewById(R.id.main_loading_layout);
    }

    private void initListeners() {
        // 注册楼盘已读广播
        houseHasReadReceiver = new HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver(houseAdapter);
        // The receiver holds the adapter so read-state broadcasts can reach the rows; onDestroy
        // unregisters it.
        HouseHasReadLocalBroadcastManager.getInstance().registerReceiver(houseHasReadReceiver);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBack();
            }
        });

        houseListView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            public void onLoadMore() {
                // Load-more reuses requestHouseList with the raised pageIndex; the
                // MAP_SEARCH_HOUSE_MORE error, cancel and empty paths lower it again.
                pageIndex++;
                requestHouseList();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Retry shows the loading state, restarts location for the located city, then
                // refetches the config if none was applied yet; otherwise it re-requests the list
                // with the current conditions and pageIndex.
                handler.sendEmptyMessage(200);
                if (hasCityLocation) {
                    LocationManageUtil.getInstance().setCallback(RecentHouseActivity.this);
                    LocationManageUtil.getInstance().startLocation();
                }
                if (!usingCachedSearchConfig) {
                    requestSearchSetting();
                } else {
                    requestHouseList();
                }
            }
        });

        houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header views, so the item is read from the list's own
                // adapter; header positions give null and are ignored.
                CommonHouse house = (CommonHouse) parent.getAdapter().getItem(position);
                if (house == null) {
                    return;
                }

                Intent intent = new Intent(RecentHouseActivity.this, HouseDetailActivity.class);
                intent.putExtra("house_id", house.getFid());
                startActivity(intent);

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "recentlynewhouse_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 当筛选条件选择后，重刷房源数据
        expandTabView.setOnSelectConditionListener(new ExpandTabView.OnSelectConditionListener() {
            // Each known key present in confValues updates one condition: a non-null option fills
            // the condition (creating it if needed) and reports an event, a null option clears it,
            // and a key that is absent leaves its condition unchanged. For example {"price":
            // option, "region": null} sets the price condition, clears the region condition and
            // keeps the rest. The list is then reloaded from page 1.
            @Override
            public void onSelect(Map<String, NewCitySearchConfig.OptionValue> confValues, Map<String, String> tabTexts) {

                // An empty selection sends no request and leaves the list as it is.
                if (confValues == null || confValues.size() <= 0) {
                    return;
                }

                // One Properties object is reused for every key; param and desc are overwritten
                // before each event is sent, so each event carries its own values along with the
                // city name and id.
                Properties properties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                properties.setProperty("city", city.getCityname());
                properties.setProperty("cityid", city.getCityid());

                if (confValues.containsKey("region")) {
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("region");
                    if (optionValue != null) {
                        if (regionCondition == null) {
                            regionCondition = new SearchCondition();
                        }
                        regionCondition.setId(optionValue.getOptionvalue());
                        regionCondition.setContent(optionValue.getOptiondesc());
                        regionCondition.setParam("region");

                        properties.setProperty("param", "区域");
                        properties.setProperty("desc", tabTexts.get("region"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        regionCondition = null;
                    }
                }
                if (confValues.containsKey("housetype")) { // 物业类别
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("housetype");
                    if (optionValue != null) {
                        if (houseTypeCondition == null) {
                            houseTypeCondition = new SearchCondition();
                        }
                        houseTypeCondition.setId(optionValue.getOptionvalue());
                        houseTypeCondition.setContent(optionValue.getOptiondesc());
                        houseTypeCondition.setParam("housetype");

                        properties.setProperty("param", "物业类型");
                        properties.setProperty("desc", tabTexts.get("housetype"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        houseTypeCondition = null;
                    }
                }

                if (confValues.containsKey("price")) { // 价格
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("price");
                    if (optionValue != null) {
                        if (priceCondition == null) {
                            priceCondition = new SearchCondition();
                        }
                        priceCondition.setId(optionValue.getOptionvalue());
                        priceCondition.setContent(optionValue.getOptiondesc());
                        priceCondition.setParam("price");
                        properties.setProperty("param", "价格");
                        properties.setProperty("desc", tabTexts.get("price"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        priceCondition = null;
                    }
                }

                if (confValues.containsKey("opendate")) { // 开盘时间
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("opendate");
                    if (optionValue != null) {
                        if (openDateCondition == null) {
                            openDateCondition = new SearchCondition();
                        }
                        openDateCondition.setId(optionValue.getOptionvalue());
                        openDateCondition.setContent(optionValue.getOptiondesc());
                        openDateCondition.setParam("opendate");

                        properties.setProperty("param", "开盘时间");
                        properties.setProperty("desc", tabTexts.get("opendate"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        openDateCondition = null;
                    }
                }

                if (confValues.containsKey("feature")) { // 项目特色
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("feature");
                    if (optionValue != null) {
                        if (featureCondition == null) {
                            featureCondition = new SearchCondition();
                        }
                        featureCondition.setId(optionValue.getOptionvalue());
                        featureCondition.setContent(optionValue.getOptiondesc());
                        featureCondition.setParam("feature");

                        properties.setProperty("param", "项目特色");
                        properties.setProperty("desc", tabTexts.get("feature"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        featureCondition = null;
                    }
                }

                if (confValues.containsKey("unit")) {
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("unit");
                    if (optionValue != null) {
                        if (unitCondition == null) {
                            unitCondition = new SearchCondition();
                        }
                        unitCondition.setId(optionValue.getOptionvalue());
                        unitCondition.setContent(optionValue.getOptiondesc());
                        unitCondition.setParam("unit");

                        properties.setProperty("param", "居室");
                        properties.setProperty("desc", tabTexts.get("unit"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        unitCondition = null;
                    }
                }

                if (confValues.containsKey("order")) { // 排序
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("order");
                    if (optionValue != null) {
                        try {
                            // If the value does not parse, orderValue keeps its earlier value
                            // while orderCondition still stores the raw string. Only orderValue
                            // goes into the request.
                            orderValue = Integer.parseInt(optionValue.getOptionvalue());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (orderCondition == null) {
                            orderCondition = new SearchCondition();
                        }
                        orderCondition.setId(optionValue.getOptionvalue());
                        orderCondition.setContent(optionValue.getOptiondesc());
                        orderCondition.setParam("order");

                        properties.setProperty("param", "排序");
                        properties.setProperty("desc", tabTexts.get("order"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        orderCondition = null;
                    }
                }

                if (confValues.containsKey("subway")) { // 地铁
                    NewCitySearchConfig.OptionValue optionValue = confValues.get("subway");
                    if (optionValue != null) {
                        if (subwayCondition == null) {
                            subwayCondition = new SearchCondition();
                        }
                        subwayCondition.setId(optionValue.getOptionvalue());
                        subwayCondition.setContent(optionValue.getOptiondesc());
                        subwayCondition.setParam("subway");

                        properties.setProperty("param", "地铁");
                        properties.setProperty("desc", tabTexts.get("subway"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "newhouse_option_clicknum", properties);
                    } else {
                        subwayCondition = null;
                    }
                }

                // The loading state is posted before the request so the old list is hidden while
                // the filtered page 1 loads.
                handler.sendEmptyMessage(200);
                pageIndex = 1;
                requestHouseList();
            }
        });
    }

    /**
     * Runs only for a non-null current city; with no city, neither the config nor the list is
     * requested.
     */
    private void initData() {
        // The default order is given to the tab view as its initial selection and matches the
        // value resetOrderCondition sets.
        conditionParams.put("order", String.valueOf(4)); // 默认排序

        city = DataCache.getCurrentCity(); // 获得当前选择城市
        if (city != null) {
            // 判断有没有缓存，或者缓存是否过期，若无或过期则重新获取
            String currentDate = StringUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
            // The search_time_ key holds the formatted date on which this city's config was last
            // saved; a config saved on an earlier day fails the equals check below and is fetched
            // again.
            String previousSearchTime = ConfigCache.getString("search_time_"
                    + city.getCityid());
            NewCitySearchConfig searchConfig = DataCache.getNewCitySearchConfig(city.getCityid());
            // Any missing piece (no config, no city map, nothing for this city, no date) also
            // leads to a fresh fetch.
            if (searchConfig == null || searchConfig.getCityconf() == null
                    || searchConfig.getCityconf().size() <= 0
                    || searchConfig.getCityconf().get(city.getCityid()) == null
                    || currentDate == null || !currentDate.equals(previousSearchTime)) {
                requestSearchSetting();
            } else {
                // Same steps as the config branch of onHttpRecvOK, minus the caching, since this
                // config came from the cache.
                resetOrderCondition();
                groupConfigs = searchConfig.getCityconf().get(city.getCityid());
                expandTabView.setData(groupConfigs, conditionParams);
                // ListView底部的加载更多布局是由请求房源列表的结果决定的
                usingCachedSearchConfig = true;
                pageIndex = 1;
                handler.sendEmptyMessage(207);
            }

            if (LocationManageUtil.getInstance().getCity() != null) {
                // Location is started only when the selected city is the located city; for other
                // cities distances are never computed.
                hasCityLocation = city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
                if (hasCityLocation) {
                    LocationManageUtil.getInstance().setCallback(this);
                    LocationManageUtil.getInstance().startLocation();
                }
            } else {
                hasCityLocation = false;
            }
        }
    }

    /**
     * Rebuilds the adapter's whole data set from houses on every call, so appended pages and
     * suggestion lists are all converted here. Each SearchHouse is copied into a CommonHouse, and
     * a distance is added when a valid fix exists for the located city.
     */
    private void refreshHouseAdapter() {
        if (houses != null) {
            final List<CommonHouse> houseList = new ArrayList<CommonHouse>();
            for (SearchHouse house : houses) {
                CommonHouse h = new CommonHouse();
                h.setFid(house.getFid());
                h.setFname(house.getFname());
                h.setFaddress(house.getFaddress());
                h.setFcover(house.getFcover());
                h.setFprice(house.getFpricedisplaystr());
                h.setFsellstatus(house.getFsellstatus());
                h.setPrice_pre(house.getPrice_pre());
                h.setPrice_unit(house.getPrice_unit());
                h.setPrice_value(house.getPrice_value());
                h.setHas_agent(house.getHas_agent());
                h.setHui(house.getHui());
                h.setFregion(house.getFregion());
                h.setBookmark(house.getBookmark());
                h.setWii(house.getWii());
                h.setOpendate(house.getOpendate());
                if (hasCityLocation && locationValid) {
                    // Distance from the device's last successful fix to the house's coordinates;
                    // it is skipped unless both hasCityLocation and locationValid are true.
                    h.setDistance(MapUtils.getDistanceText(longitude, latitude, Double
                            .valueOf(house.getLng()), Double.valueOf(house.getLat())));
                }
                // 非空结果时排除没有开盘时间的楼盘
                if (!lastRequestEmpty) {
                    // With a normal result, houses whose open date is an empty string are left
                    // out; the empty-result suggestions are all kept.
                    if (!house.getOpendate().equals("")) {
                        houseList.add(h);
                    }
                } else {
                    houseList.add(h);
                }
            }

            // The adapter's recent mode follows lastRequestEmpty, so suggestion rows and normal
            // rows can be drawn differently.
            houseAdapter.setRecentMode(lastRequestEmpty);
            houseAdapter.setData(houseList);
            houseAdapter.notifyDataSetChanged();
        }
    }

    // 读取新房搜索配置
    private void requestSearchSetting() {
        // This activity is the callback; the result comes back through onHttpRecvOK,
        // onHttpRecvError or onHttpRecvCancelled under the NEW_SEARCH_SETTING tag.
        RequestSender.send(HouseRequestBuilder.buildSearchSettingRequest(city.getCityid()),
                this);
    }

    // 请求条件筛选后的楼盘列表
    private void requestHouseList() {
        // Sends the current conditions, orderValue, pageIndex and pageSize as strings. With no
        // city nothing is sent and no message is posted, so the view stays in whatever state it
        // was in.
        if (city != null) {
            RequestSender.send(HouseRequestBuilder.buildSearchHouseRequest(city.getCityid(), null, null, null, null, null, regionCondition, subwayCondition, priceCondition, houseTypeCondition, unitCondition, openDateCondition, featureCondition, orderValue+"", pageIndex+"", pageSize+""), this);
        }
    }

    protected boolean isFirstPage() {
        return pageIndex == startPage;
    }

    public void onBackPressed() {
        goBack();
    }

    /**
     * The first back press only closes an open filter popup; the screen finishes, with its exit
     * animation, only when dismissPopup returns false.
     */
    private void goBack() {
        if (!expandTabView.dismissPopup()) {
            finish();
            overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
        }
    }

    /**
     * Dispatches on the request tag: a config response applies and caches the config and then asks
     * for page 1, a first-page response replaces houses, and a load-more response appends to them.
     * Each branch ends by posting the matching handler message.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object recvObj) {
        super.onHttpRecvOK(request, recvObj);
        final HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag)) {
            final NewCitySearchConfig searchConfig = (NewCitySearchConfig) recvObj;
            if (searchConfig != null && searchConfig.getCityconf() != null
                    && searchConfig.getCityconf().size() > 0 && city != null
                    && searchConfig.getCityconf().get(city.getCityid()) != null) {
                // The city id is captured here so the background task below writes the date stamp
                // and config under the same key that initData reads, letting a later visit on the
                // same day use the cache.
                final String cityid = city.getCityid();
                resetOrderCondition();
                groupConfigs = searchConfig.getCityconf().get(cityid);
                expandTabView.setData(groupConfigs, conditionParams);
                // ListView底部的加载更多布局是由请求房源列表的结果决定的
                usingCachedSearchConfig = true;
                // 缓存搜索配置
                TaskRunner.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        String currentDate = StringUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
                        ConfigCache.putString("search_time_" + cityid, currentDate);
                        DataCache.saveNewCitySearchConfig(cityid, searchConfig);
                    }
                });
                pageIndex = 1;
                handler.sendEmptyMessage(207);
            } else {
                // A config without an entry for this city is shown as an empty result; houses is
                // cleared so no stale rows are drawn.
                houses.clear();
                handler.sendEmptyMessage(202);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            SearchHouseList searchHouseList = (SearchHouseList) recvObj;
            // currentPageCount changes only when data is present, so a response without data
            // leaves the previous page's count in place.
            if (searchHouseList != null && searchHouseList.getData() != null) {
                currentPageCount = searchHouseList.getData().length;
            }
            if (searchHouseList != null && searchHouseList.getData() != null && currentPageCount > 0) {
                SearchHouse[] houseArray = searchHouseList.getData();
                // The page number reported by the server becomes the current page, replacing the
                // locally tracked one.
                pageIndex = searchHouseList.getPage();
                totalHouseCount = Integer.valueOf(searchHouseList.getTotal());
                // Only the first non-empty response sets initialTotalCount; later filters never
                // change it, which is what decides the empty layout in message 202.
                if (isFirstLoad) {
                    initialTotalCount = totalHouseCount;
                    isFirstLoad = false;
                }
                if (!hasHouseData) {
                    hasHouseData = true;
                }
                // A first page replaces everything loaded before, for example after a filter
                // change.
                houses.clear();
                for (int i = 0; i < houseArray.length; ++i) {
                    houses.add(houseArray[i]);
                }
                handler.sendEmptyMessage(201);
            } else {
                houses.clear();
                // A zero total makes updateTotalText show 0, and the suggestion houses replace the
                // list for the empty layout.
                totalHouseCount = 0;
                if (searchHouseList != null) {
                    houses.addAll(searchHouseList.getBigdatasuggest());
                }
                handler.sendEmptyMessage(202);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            SearchHouseList searchHouseList = (SearchHouseList) recvObj;
            if (searchHouseList != null && searchHouseList.getData() != null) {
                currentPageCount = searchHouseList.getData().length;
            }
            if (searchHouseList != null && searchHouseList.getData() != null && currentPageCount > 0) {
                SearchHouse[] houseArray = searchHouseList.getData();
                pageIndex = searchHouseList.getPage();
                totalHouseCount = Integer.valueOf(searchHouseList.getTotal());
                if (!hasHouseData) {
                    hasHouseData = true;
                }
                // Load-more appends to houses; message 205 then rebuilds the adapter from the full
                // list.
                for (int i = 0; i < houseArray.length; ++i) {
                    houses.add(houseArray[i]);
                }
                handler.sendEmptyMessage(205);
            } else {
                // An empty or missing page is handled like a failed load-more: the page number
                // goes back and the footer shows its error state.
                pageIndex--;
                handler.sendEmptyMessage(206);
            }
        }
    }

    /**
     * Failures of the config request and of the first-page request share the full-screen error
     * view; a failed load-more only rolls back pageIndex and marks the footer.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);
        final HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag) || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(203);
            } else {
                handler.sendEmptyMessage(204);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            pageIndex--;
            handler.sendEmptyMessage(206);
        }
    }

    /**
     * Cancellation is handled like the non-connection errors in onHttpRecvError: a full-screen
     * error for config and first-page requests, and a rollback with footer error for load-more.
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        final HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag) || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            handler.sendEmptyMessage(204);
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            pageIndex--;
            handler.sendEmptyMessage(206);
        }
    }

    /**
     * Called whenever a config is applied, so the order condition, its label and orderValue all go
     * back to the default that conditionParams also gives the tab view.
     */
    private void resetOrderCondition() {
        orderCondition = new SearchCondition();
        orderCondition.setContent(getString(R.string.search_condition_orderby));
        orderCondition.setParam("order");
        orderCondition.setId(String.valueOf(4));
        orderValue = 4;
    }

    /**
     * Fills the resource string with totalHouseCount, which is 0 after an empty result.
     */
    private void updateTotalText() {
        String totalResult = getString(R.string.total_house_project_list,
                String.valueOf(totalHouseCount));
        conditionText.setText("" + totalResult);
    }

    /**
     * Fires on success and on failure; only success stores the coordinates and marks them valid,
     * so distances appear only after a real fix.
     */
    @Override
    public void onLocationResult(LocationManageUtil.LocResultType error, BDLocation location, String addStr) {
        locationReceived = true;

        if (error == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            locationValid = true;
        }
        // If the houses arrived before the location result, the list is redrawn now.
        if (hasHouseData && hasCityLocation) {
            handler.sendEmptyMessage(201);
        }
    }
}
