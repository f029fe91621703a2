/*
 * Shows a paged list of new housing projects for the city held in DataCache, filtered by search
 * conditions the user picks in an expandable tab panel. initData picks the city, starts location
 * when it matches the located city, and either reuses today's cached per-city search config or
 * requests it. Once the config is present, conditions come from push content, a passed keyword or
 * an ad search condition, and a first-page request follows. HTTP callbacks dispatch on the request
 * tag, refill the shared `houses` buffer and post messages to uiHandler, which turns the buffer
 * into adapter rows. The condition fields, pageIndex and totalCount are shared state read by the
 * text builder, the panel filler and the request builder.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.map.ui.HouseMapActivity;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.model.pojo.SelectSearchCondition;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.MultiHeaderFooterAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnFooterLoadingListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.tencent.qqhouse.pulltorefreshrecyclerview.imp.GreyBackgroundHeaderView;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.RecyclerHouseAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新房列表页
 */
public class NewHouseActivity extends BaseActivity implements LocationManageUtil.LocationCallback {
    /**
     * 界面消息类型
     */
    private static final int MSG_UI_UPDATE_LOADING_STATE = 256;
    /**
     * Together with the loading-state code above, these codes are posted to uiHandler by the
     * listeners, showLoading and the HTTP callbacks; each code maps to one case in the handler's
     * switch.
     */
    private static final int MSG_UI_SHOW_DATA = 257;
    private static final int MSG_UI_SHOW_EMPTY = 258;
    private static final int MSG_UI_ERROR_REQUEST_NO_CONNECTION = 259;
    private static final int MSG_UI_ERROR_REQUEST_TIMEOUT = 260;
    private static final int MSG_UI_LOAD_MORE_COMPLETED = 261;
    private static final int MSG_UI_LOAD_MORE_ERROR = 262;
    private static final int MSG_UI_ENTER_MAP = 263;
    /**
     * Sent from the show-data, show-empty and load-more-completed cases, and from the
     * empty-settings branch of onHttpRecvOK, once a load has ended.
     */
    private static final int MSG_FINISH_LOADING = 1002;

    /**
     * 标题栏返回按钮
     */
    private Button backButton;

    /**
     * 标题栏标题文字
     */
    private TextView titleTextView;

    /**
     * 标题栏地图入口按钮
     */
    private Button mapEnterButton;

    /**
     * 标题栏搜索按钮
     */
    private Button searchButton;

    /**
     * 分页加载楼盘列表的列表
     */
    private PullToRefreshRecyclerView refreshRecyclerView;

    /**
     * 暂无结果的界面
     */
    private View emptyHeaderView;

    /**
     * 楼盘列表的适配器
     */
    private RecyclerHouseAdapter houseAdapter;

    /**
     * 加载状态显示
     */
    private LoadingView loadingView;

    /**
     * 搜索面板顶部的展开面板
     */
    private ExpandTabView expandTabView;

    /**
     * 楼盘列表的HeaderView
     */
    private LinearLayout listHeaderView;

    /**
     * 清空搜索条件按钮
     */
    private Button clearConditionButton;

    /**
     * 搜索面板显示搜索条件文字的view
     */
    private TextView conditionTextView;

    /**
     * 是否是广告搜索
     */
    private boolean isAdSearch;

    /**
     * 当前选择的城市
     */
    private City city;

    /**
     * 广告搜索的条件
     */
    private SelectSearchCondition adSearchCondition;

    /**
     * 接口返回的城市搜索所有配置信息
     */
    private List<NewCitySearchConfig.GroupConfig> groupConfigs;

    /**
     * 由其它界面传进来的搜索输入
     */
    private String searchKeyword;

    /**
     * 是否当前城市: true:当前城市, false 非当前城市
     */
    private boolean isCurrentCity;

    /**
     * 搜索条件文字前面显示的关键字部分
     */
    private String conditionHeader;

    /**
     * 定位得到的经纬度
     */
    private double longitude, latitude;

    /**
     * 是否有定位结果的回调 true：有定位结果回调
     */
    private boolean locationReceived;

    /**
     * 是否获取过城市的部分搜索配置信息  true 获取过
     */
    private boolean settingsLoaded = false;

    /**
     * 是否有搜索结果 true 有搜索结果
     */
    private boolean hasSearchResult;

    /*
    是否定位成功
     */
    private boolean hasLocation;

    /*
    拼接好的搜索条件文字
     */
    private String conditionText;

    /**
     * 搜索条件 关键字
     */
    private String keyword = null;

    /**
     * 搜索条件 地区
     */
    private SearchCondition regionCondition = null;

    /**
     * 搜索条件 价格
     */
    private SearchCondition priceCondition = null;

    /**
     * 搜索条件 地铁
     */
    private SearchCondition subwayCondition = null;

    /**
     * 搜索条件 物业类型
     */
    private SearchCondition houseTypeCondition = null;

    /**
     * 搜索条件 开盘时间
     */
    private SearchCondition openDateCondition = null;

    /**
     * 搜索条件 户型
     */
    private SearchCondition unitCondition = null;

    /**
     * 搜索条件 项目特色
     */
    private SearchCondition featureCondition = null;

    /**
     * 搜索条件 排序
     */
    private SearchCondition orderCondition = null;

    /**
     * 搜索条件 排序类型
     */
    private int orderType = 0;

    /**
     * 搜索条件参数
     */
    private Map<String, String> searchParams = new HashMap<>();

    /**
     * 当前标题栏模式：new_house 新房标题栏 search_result 搜索结果标题栏
     */
    private String titleMode = "new_house";

    /**
     * 一页请求20个
     */
    private int pageSize = 20;

    /**
     * 请求页目
     */
    private int pageIndex = 1;

    /**
     * 楼盘数据
     */
    private List<SearchHouse> houses = new ArrayList<>();

    /**
     * 楼盘总个数
     */
    private int totalCount;

    /**
     * 已读楼盘广播接收对象
     */
    private HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiverForNewHouseActivity houseHasReadReceiver;

    /**
     * 更新数据的界面消息句柄。
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {
        // Every view change driven by a network or location callback is posted here instead of
        // being made in place. Returning true marks each message as consumed, including codes that
        // no case matches.
        @Override
        public boolean handleMessage(Message msg) {
            // The `houses` buffer is filled by onHttpRecvOK before a show-data, show-empty or
            // load-more message is sent, and the cases below read it through appendHouses.
            switch (msg.what) {
                // Used both for the first load and for every reload after a condition change. The
                // empty header is hidden so that a previous empty result does not stay on screen
                // behind the loading view.
                case MSG_UI_UPDATE_LOADING_STATE:
                    emptyHeaderView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case MSG_UI_SHOW_DATA:
                    // For the located city, the list waits until onLocationResult has fired at
                    // least once, so that appendHouses can attach distances. If a result is
                    // already waiting when a location callback arrives, onLocationResult sends this
                    // message again.
                    if (isCurrentCity) {
                        if (locationReceived && hasSearchResult) {
                            appendHouses(CommonHouse.HouseShowType.NORMAL);
                            //判断是否还有数据
                            if (houseAdapter.getDataList().size() == totalCount) {
                                // The rows in the adapter are compared with the server total to
                                // decide whether paging stays open. For example, with 45 results
                                // and pages of 20, the first page leaves 20 of 45 and paging stays
                                // on.
                                refreshRecyclerView.setLoadStatusRetry(false, false, false);
                            } else {
                                refreshRecyclerView.setLoadStatusRetry(true, true, false);
                            }
                            uiHandler.sendEmptyMessage(MSG_FINISH_LOADING);
                            loadingView.setState(4);
                            loadingView.setVisibility(View.GONE);
                        }
                    } else {
                        // A city that is not the located one needs no distances, so the first page
                        // is shown as soon as it arrives.
                        if (hasSearchResult) {
                            appendHouses(CommonHouse.HouseShowType.NORMAL);
                            //判断是否还有数据
                            if (houseAdapter.getDataList().size() == totalCount) {
                                refreshRecyclerView.setLoadStatusRetry(false, false, false);
                            } else {
                                refreshRecyclerView.setLoadStatusRetry(true, true, false);
                            }
                            uiHandler.sendEmptyMessage(MSG_FINISH_LOADING);
                            loadingView.setState(4);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                    // This runs even while the located city's list is still waiting for location,
                    // so the total count shows before the rows do. For a keyword "abc" the header
                    // part is the keyword prefix followed by "abc " and then the total string.
                    StringBuilder append = new StringBuilder();
                    if (!TextUtils.isEmpty(conditionHeader)) {
                        append.append(conditionHeader);
                    }
                    append.append(getString(R.string.total_house_project_list, String.valueOf(totalCount)));
                    conditionTextView.setText(append.toString());
                    break;
                case MSG_UI_SHOW_EMPTY:
                    // By this point onHttpRecvOK has put the server's big-data suggestions, not
                    // search results, into `houses`.
                    uiHandler.sendEmptyMessage(MSG_FINISH_LOADING);
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(1);
                    conditionTextView.setText(getString(R.string.total_house_project_list, "0"));
                    //对于搜索出来为空时，显示bigdata suggest,见空视图
                    emptyHeaderView.setVisibility(View.VISIBLE);
                    refreshRecyclerView.setLoadStatusRetry(true, false, false);
                    // The suggestions are tagged BIG_DATA_SUGGEST, so the item click listener
                    // reports a separate tracking event for them.
                    appendHouses(CommonHouse.HouseShowType.BIG_DATA_SUGGEST);
                    break;
                case MSG_UI_ERROR_REQUEST_NO_CONNECTION:
                    // No-connection and other errors differ only in the error state passed to the
                    // loading view, and the retry button on that view runs the retry listener set
                    // up in bindListeners.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    // 无网络连接
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case MSG_UI_ERROR_REQUEST_TIMEOUT:
                    // 加载超时
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case MSG_UI_LOAD_MORE_COMPLETED:
                    // Here `houses` holds only the page just received, because the load-more
                    // branch clears the buffer but not the adapter, so appendHouses adds rows
                    // after the existing ones.
                    uiHandler.sendEmptyMessage(MSG_FINISH_LOADING);
                    appendHouses(CommonHouse.HouseShowType.NORMAL);
                    //判断是否还有数据
                    if (houseAdapter.getDataList().size() == totalCount) {
                        // Once all totalCount rows are loaded after a later page, the footer flags
                        // differ from the first-page case in their first argument only.
                        refreshRecyclerView.setLoadStatusRetry(true, false, false);
                    } else {
                        refreshRecyclerView.setLoadStatusRetry(true, true, false);
                    }
                    break;
                case MSG_UI_LOAD_MORE_ERROR:
                    // pageIndex has already been stepped back by the caller, so a retry from the
                    // footer asks for the same page again.
                    refreshRecyclerView.setLoadStatusRetry(false, true, true);
                    break;
                case MSG_UI_ENTER_MAP:
                    // 点击了地图浏览
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_map_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    Intent intent = new Intent(NewHouseActivity.this, HouseMapActivity.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews creates houseAdapter, bindListeners hands it to the
        // read-state receiver, and initData may send requests whose results reach the views and
        // listeners set up by the first two calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_house);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.txt_title_bar);
        mapEnterButton = (Button) findViewById(R.id.activity_new_house_map_enter);
        searchButton = (Button) findViewById(R.id.btn_search);

        refreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.lv_pull_refresh);
        // The grey background header is added as an item decoration, separate from the two adapter
        // headers added below.
        GreyBackgroundHeaderView headerView = new GreyBackgroundHeaderView(this);
        refreshRecyclerView.addItemDecoration(headerView);

        loadingView = (LoadingView) findViewById(R.id.main_loading_layout);

        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        // Inflated with no parent, this view becomes the first header above the house rows.
        listHeaderView = (LinearLayout) View.inflate(this, R.layout.layout_list_header, null);
        clearConditionButton = (Button) findViewById(R.id.btn_clear_search_config);
        conditionTextView = (TextView) findViewById(R.id.txt_new_house_condition);
        // The empty view lives in a FrameLayout header that is always in the adapter, so the
        // handler only toggles its visibility and never adds or removes a header.
        emptyHeaderView = View.inflate(this, R.layout.view_search_empty_header, null);
        FrameLayout emptyViewLayout = new FrameLayout(this);
        emptyViewLayout.addView(emptyHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyHeaderView.setVisibility(View.GONE);
        // The adapter is handed the recycler view it will be shown in.
        houseAdapter = new RecyclerHouseAdapter(refreshRecyclerView);
        // houseAdapter is wrapped twice: first with the two headers (list header, then empty view)
        // and then with the pull-to-refresh adapter. Row positions in houseAdapter are therefore
        // offset by the headers, which is why clearHouseList and appendHouses go through
        // getPositionWithHeader.
        MultiHeaderFooterAdapter multiAdapter = new MultiHeaderFooterAdapter(houseAdapter);
        multiAdapter.addHeader(listHeaderView);
        multiAdapter.addHeader(emptyViewLayout);
        refreshRecyclerView.setAdapter(new PullToRefreshRecyclerAdapter(multiAdapter, false, true));
    }

    private void bindListeners() {
        //注册已读楼盘广播 初始化广播接收对象时传入该界面的楼盘列表适配器
        houseHasReadReceiver = new HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiverForNewHouseActivity(houseAdapter);
        HouseHasReadLocalBroadcastManager.getInstance().registerReceiver(houseHasReadReceiver);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        mapEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a filter popup is open, a tap only closes it; the map opens on a second tap.
                if (!expandTabView.dismissPopup()) {
                    uiHandler.sendEmptyMessage(MSG_UI_ENTER_MAP);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the map button, a tap first closes any open popup and only starts the
                // search screen when none was open.
                if (!expandTabView.dismissPopup()) {
                    Intent searchIntent = new Intent(NewHouseActivity.this, SearchActivity.class);
                    searchIntent.putExtra("search_scope", 1);
                    NewHouseActivity.this.startActivity(searchIntent);
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "map_search_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                }
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the located city the location flags are cleared before a new location is
                // started, so the list is held again until a fresh callback arrives.
                if (isCurrentCity) {
                    //如果当前城市是定位到的城市,则定位并且获取搜索条件列表，否则只获取条件列表
                    locationReceived = false;
                    hasLocation = false;
                    LocationManageUtil.getInstance().setCallback(NewHouseActivity.this);
                    LocationManageUtil.getInstance().startLocation();
                }
                // If the settings never arrived, the full settings-then-list path is run again;
                // otherwise only the house list is requested, using the current pageIndex and
                // conditions.
                if (!settingsLoaded) {
                    //如果还没有拿到条件的列表数据则重新获取条件列表
                    showLoading();
                    requestSearchSettings();
                } else {
                    //如果已经拿到了条件的列表数据则只拿楼盘数据列表
                    showLoading();
                    requestHouseList();
                }
            }
        });

        clearConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: conditions are cleared first, then clearHouseList sets
                // pageIndex back to 1, and only then does requestHouseList read both to build the
                // first-page request.
                resetConditions();
                clearHouseList();
                requestHouseList();
                showLoading();
            }
        });

        houseAdapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<CommonHouse>() {
            @Override
            public void onItemClick(View convertView, CommonHouse house, int pos, int allCount) {
                // Suggestion rows and normal rows open the same detail page and differ only in the
                // tracking event name.
                if (house != null) {
                    CommonHouse.HouseShowType houseShowType = house.getHouseShowType();
                    if (houseShowType != null && houseShowType.equals(CommonHouse.HouseShowType.BIG_DATA_SUGGEST)) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "searchresult_data_newhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    } else {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    }
                    openHouseDetail(house.getFid());
                }
            }
        });

        refreshRecyclerView.setFooterLoadingListener(new OnFooterLoadingListener() {
            @Override
            public void onLoadMore() {
                //加载更多后自动加载下一页数据
                pageIndex++;
                // The response is handled in onHttpRecvOK by the tag the request carries.
                requestHouseList();
            }

            @Override
            public void onRetry() {
                //加载更多失败时，点击重新加载
                onLoadMore();
            }
        });

        // Each key present in `values` either updates its condition from the chosen option or,
        // when the option is null, clears it. Keys that are absent leave their condition as it
        // was. An existing SearchCondition object is updated in place rather than replaced.
        expandTabView.setOnSelectConditionListener(new ExpandTabView.OnSelectConditionListener() {
            @Override
            public void onSelect(Map<String, NewCitySearchConfig.OptionValue> values, Map<String, String> words) {
                // Nothing is changed or requested when either map is null or empty.
                if (values == null || values.size() <= 0 || words == null || words.size() <= 0) {
                    return;
                }
                // One Properties object is shared by all events in this pass. The city fields stay
                // fixed while "param" and "desc" are overwritten for each key, so each event
                // reports the key just handled.
                Properties properties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
                properties.setProperty("city", city.getCityname());
                properties.setProperty("cityid", city.getCityid());
                //按照各组件的选择情况拼接搜索条件 例：如果选项为空则 将搜索条件置为null
                if (values.containsKey("region")) {
                    NewCitySearchConfig.OptionValue regionOption = values.get("region");
                    if (regionOption != null) {
                        // 地区搜索条件
                        if (regionCondition == null) {
                            // A condition is created only the first time this key is chosen; after
                            // that the same object gets a new id, content and param.
                            regionCondition = new SearchCondition();
                        }
                        regionCondition.setId(regionOption.getOptionvalue());
                        regionCondition.setContent(words.get("region"));
                        regionCondition.setParam("region");
                        properties.setProperty("param", "区域");
                        properties.setProperty("desc", words.get("region"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        regionCondition = null;
                    }
                }

                if (values.containsKey("housetype")) {
                    NewCitySearchConfig.OptionValue houseTypeOption = values.get("housetype");
                    if (houseTypeOption != null) {
                        // 物业类型搜索条件
                        if (houseTypeCondition == null) {
                            houseTypeCondition = new SearchCondition();
                        }
                        houseTypeCondition.setId(houseTypeOption.getOptionvalue());
                        houseTypeCondition.setContent(words.get("housetype"));
                        houseTypeCondition.setParam("housetype");
                        properties.setProperty("param", "物业类型");
                        properties.setProperty("desc", words.get("housetype"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        houseTypeCondition = null;
                    }
                }

                if (values.containsKey("price")) {
                    NewCitySearchConfig.OptionValue priceOption = values.get("price");
                    if (priceOption != null) {
                        // 价格搜索条件
                        if (priceCondition == null) {
                            priceCondition = new SearchCondition();
                        }
                        priceCondition.setId(priceOption.getOptionvalue());
                        priceCondition.setContent(words.get("price"));
                        priceCondition.setParam("price");
                        properties.setProperty("param", "价格");
                        properties.setProperty("desc", words.get("price"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        priceCondition = null;
                    }
                }

                if (values.containsKey("opendate")) {
                    NewCitySearchConfig.OptionValue opendateOption = values.get("opendate");
                    if (opendateOption != null) {
                        // 开盘时间搜索条件
                        if (openDateCondition == null) {
                            openDateCondition = new SearchCondition();
                        }
                        openDateCondition.setId(opendateOption.getOptionvalue());
                        openDateCondition.setContent(words.get("opendate"));
                        openDateCondition.setParam("opendate");
                        properties.setProperty("param", "开盘时间");
                        properties.setProperty("desc", words.get("opendate"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        openDateCondition = null;
                    }
                }

                if (values.containsKey("feature")) {
                    NewCitySearchConfig.OptionValue featureOptoin = values.get("feature");
                    if (featureOptoin != null) {
                        // 项目特色搜索条件
                        if (featureCondition == null) {
                            featureCondition = new SearchCondition();
                        }
                        featureCondition.setId(featureOptoin.getOptionvalue());
                        featureCondition.setContent(words.get("feature"));
                        featureCondition.setParam("feature");
                        properties.setProperty("param", "项目特色");
                        properties.setProperty("desc", words.get("feature"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        featureCondition = null;
                    }
                }

                if (values.containsKey("unit")) {
                    NewCitySearchConfig.OptionValue unitOption = values.get("unit");
                    if (unitOption != null) {
                        // 几居室搜索条件
                        if (unitCondition == null) {
                            unitCondition = new SearchCondition();
                        }
                        unitCondition.setId(unitOption.getOptionvalue());
                        unitCondition.setContent(words.get("unit"));
                        unitCondition.setParam("unit");
                        properties.setProperty("param", "居室");
                        properties.setProperty("desc", words.get("unit"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        unitCondition = null;
                    }
                }

                if (values.containsKey("order")) {
                    NewCitySearchConfig.OptionValue orderTypeOption = values.get("order");
                    if (orderTypeOption != null) {
                        try {
                            // orderType follows the option value when it parses as an int. If
                            // parsing fails, the previous orderType is kept while orderCondition
                            // still takes the raw value.
                            orderType = Integer.parseInt(orderTypeOption.getOptionvalue());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // 排序搜索条件
                        if (orderCondition == null) {
                            orderCondition = new SearchCondition();
                        }
                        orderCondition.setId(orderTypeOption.getOptionvalue());
                        orderCondition.setContent(words.get("order"));
                        orderCondition.setParam("order");
                        properties.setProperty("param", "排序");
                        properties.setProperty("desc", words.get("order"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        // Clearing the order option also returns the sort type to 0.
                        orderCondition = null;
                        orderType = 0;
                    }
                }

                if (values.containsKey("subway")) {
                    NewCitySearchConfig.OptionValue subwayOption = values.get("subway");
                    if (subwayOption != null) {
                        // 地铁搜索条件
                        if (subwayCondition == null) {
                            subwayCondition = new SearchCondition();
                        }
                        subwayCondition.setId(subwayOption.getOptionvalue());
                        subwayCondition.setContent(words.get("subway"));
                        subwayCondition.setParam("subway");
                        properties.setProperty("param", "地铁");
                        properties.setProperty("desc", words.get("subway"));
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "newhouse_option_clicknum", properties);
                    } else {
                        subwayCondition = null;
                    }
                }
                // The list is cleared (page 1, total 0) before the new request so that the
                // first-page response replaces the old rows. updateConditionText also recomputes
                // orderType from orderCondition's id before requestHouseList reads it.
                clearHouseList();
                updateConditionText();
                requestHouseList();
                showLoading();
            }
        });
    }

    private void initData() {
        // An ad search is read only when the flag extra is true; the condition list is then read
        // from its serializable extra.
        isAdSearch = getIntent().getBooleanExtra("is_ad_search", false);
        if (isAdSearch) {
            //如果是广告搜索,拿到select_search_condition
            adSearchCondition = (SelectSearchCondition) getIntent().getSerializableExtra("search_condition_list");
        }
        // If the extra is missing this is null, neither branch below matches, and the title and
        // search button keep their layout values.
        titleMode = getIntent().getStringExtra("title_mode");

        if ("new_house".equals(titleMode)) {
            //新房条件列表标题栏模式,显示根据条件搜索列表以及新房楼盘列表
            titleTextView.setText(R.string.title_new_house);
            searchButton.setVisibility(View.VISIBLE);
        } else if ("search_result".equals(titleMode)) {
            //搜索结果标题栏模式,显示搜索得到的新房楼盘列表
            titleTextView.setText(R.string.title_search_result);
            //搜索按钮隐藏
            searchButton.setVisibility(View.GONE);
            searchKeyword = getIntent().getStringExtra("search_keyword");
        }
        // With no current city nothing is located or requested, and the screen keeps its initial
        // views.
        city = DataCache.getCurrentCity();
        if (city != null) {
            if (LocationManageUtil.getInstance().getCity() != null) {
                // The city counts as the located one only when a located city exists and both city
                // ids are equal; only then is location started, so the list will wait for its
                // callback.
                isCurrentCity = city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
                if (isCurrentCity) {
                    LocationManageUtil.getInstance().setCallback(this);
                    LocationManageUtil.getInstance().startLocation();
                }
            } else {
                isCurrentCity = false;
            }
            //排序默认值
            orderCondition = new SearchCondition();
            orderCondition.setName(getString(R.string.search_condition_orderby));
            orderCondition.setParam("order");
            orderCondition.setId(String.valueOf(0));
            orderType = 0;
            // The cached config is reused only when its saved date string equals today's in the
            // same yyyy-MM-dd form and the config has an entry for this city id. For example, a
            // config saved on an earlier day fails the comparison and is requested again.
            String today = StringUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
            String lastCacheDate = ConfigCache.getString("search_time_" + city.getCityid());
            NewCitySearchConfig newCitySearchConfig = DataCache.getNewCitySearchConfig(city.getCityid());
            if (newCitySearchConfig != null
                    && newCitySearchConfig.getCityconf() != null
                    && newCitySearchConfig.getCityconf().size() > 0
                    && newCitySearchConfig.getCityconf().get(city.getCityid()) != null
                    && today != null
                    && today.equals(lastCacheDate)) {
                //今日拿过最新配置,则不再拿
                groupConfigs = newCitySearchConfig.getCityconf().get(city.getCityid());
                //拿过之后按照逻辑优先级,判断是否需要请求数据列表
                String jsonObject = getPushContent();
                // Push content takes priority; the passed keyword and the ad condition are only
                // used when there is none.
                if (jsonObject != null && jsonObject.length() > 0) {
                    restoreSearchFromJson(jsonObject);
                } else {
                    //没有推送内容,拿到选中的条件请求新房列表数据
                    applySearchInput(searchKeyword, adSearchCondition);
                }

                //填充搜索条件列表中选中项
                fillSearchParams();
                //楼盘配置列表
                expandTabView.setData(groupConfigs, searchParams);
                // This flag tells the retry button whether to reload the settings or only the
                // house list.
                settingsLoaded = true;
            } else {
                //今日未拿过最新配置,则拿
                requestSearchSettings();
            }
        }

    }

    /**
     * 添加新房列表选中条件 用以在展开面板上显示选中条件
     */
    private void fillSearchParams() {
        //添加地区
        if (regionCondition != null) {
            // Each condition with both an id and a param becomes a param-to-id entry, e.g. param
            // "region" with id "12" gives region=12. Entries are only added or overwritten here,
            // never removed.
            String id = regionCondition.getId();
            String param = regionCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加价格
        if (priceCondition != null) {
            String id = priceCondition.getId();
            String param = priceCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加地铁
        if (subwayCondition != null) {
            String id = subwayCondition.getId();
            String param = subwayCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加户型
        if (unitCondition != null) {
            String id = unitCondition.getId();
            String param = unitCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加物业类型
        if (houseTypeCondition != null) {
            String id = houseTypeCondition.getId();
            String param = houseTypeCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加项目特色
        if (featureCondition != null) {
            String id = featureCondition.getId();
            String param = featureCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }

        //添加开盘时间
        if (openDateCondition != null) {
            String id = openDateCondition.getId();
            String param = openDateCondition.getParam();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param)) {
                searchParams.put(param, id);
            }
        }
        //添加排序
        if (orderCondition != null) {
            String id = orderCondition.getId();
            String param = orderCondition.getParam();
            // Order id "0" is the default sort and is left out, so the panel does not mark it as
            // selected.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(param) && !id.equals("0")) {
                searchParams.put(param, id);
            }
        }

    }

    /**
     * 拿到需要的条件列表之后,判断条件是否需要显示
     * 以及列表数据的自动请求
     *
     * @param searchKeyword       传入进来的搜索关键字
     * @param adSearchCondition   广告搜索的条件
     */
    private void applySearchInput(String searchKeyword, SelectSearchCondition adSearchCondition) {

        // A non-empty keyword wins: when one is given, every ad or push condition in the second
        // argument is ignored.
        if (!TextUtils.isEmpty(searchKeyword)) {
            //从外面其它界面进来,拿到关键字
            keyword = searchKeyword;
        } else {
            // Only conditions with content other than the "any" string are taken. Params other
            // than the six matched below (e.g. opendate or order) are ignored, and the list's own
            // objects are stored, not copies.
            if (adSearchCondition != null && adSearchCondition.getSelectData() != null && adSearchCondition.getSelectData().size() > 0) {
                //有搜索条件,注入进来
                List<SearchCondition> list = adSearchCondition.getSelectData();
                SearchCondition searchCondition;
                for (int i = 0; i < list.size(); i++) {
                    searchCondition = list.get(i);
                    if (searchCondition != null) {
                        String content = searchCondition.getContent();
                        if (!TextUtils.isEmpty(content) && !getString(R.string.search_condition_any).equals(content)) {
                            if ("region".equals(searchCondition.getParam())) {
                                regionCondition = searchCondition;
                            } else if ("price".equals(searchCondition.getParam())) {
                                priceCondition = searchCondition;
                            } else if ("subway".equals(searchCondition.getParam())) {
                                subwayCondition = searchCondition;
                            } else if ("unit".equals(searchCondition.getParam())) {
                                unitCondition = searchCondition;
                                String unitId = unitCondition.getId();
                                if (!TextUtils.isEmpty(unitId)) {
                                    // Hyphens in the unit id become underscores, e.g. "2-3"
                                    // becomes "2_3". The change is made on the object taken from
                                    // the list.
                                    unitCondition.setId(unitId.replace("-", "_"));
                                }
                            } else if ("housetype".equals(searchCondition.getParam())) {
                                houseTypeCondition = searchCondition;
                            } else if ("feature".equals(searchCondition.getParam())) {
                                featureCondition = searchCondition;
                            }
                        }
                    }
                }
            }

        }

        // The condition text is rebuilt and the loading view shown before the first-page request
        // goes out.
        updateConditionText();
        //显示加载状态
        showLoading();
        requestHouseList();
    }

    private void updateConditionText() {
        // Both strings are reset on every call, so the text always reflects the current condition
        // fields only. For example, keyword "abc", region "海淀 不限" and price "不限" give "abc | 海淀"
        // before the search prefix is added.
        conditionText = "";
        conditionHeader = "";

        // 关键词
        if (!TextUtils.isEmpty(keyword)) {
            // conditionHeader was just reset to empty, so this always holds: the header becomes
            // the "搜索：" prefix, the keyword and a space.
            if (TextUtils.isEmpty(conditionHeader)) {
                conditionHeader = conditionHeader + "搜索：" + keyword + " ";
            }
            if (TextUtils.isEmpty(conditionText)) {
                conditionText = conditionText + keyword;
            } else {
                conditionText = conditionText + " | " + keyword;
            }
        }

        // 地区
        if (regionCondition != null) {
            // Region, subway, unit, house type, feature, open date and order contents go through
            // stripUnlimited; price content is shown as it is unless it equals "不限" exactly.
            String regionContent = stripUnlimited(regionCondition.getContent());
            if (!TextUtils.isEmpty(regionContent) && !"不限".equals(regionContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + regionContent;
                } else {
                    conditionText = conditionText + " | " + regionContent;
                }
            }
        }

        // 价格
        if (priceCondition != null) {
            String priceContent = priceCondition.getContent();
            if (!TextUtils.isEmpty(priceContent) && !"不限".equals(priceContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + priceContent;
                } else {
                    conditionText = conditionText + " | " + priceContent;
                }
            }
        }

        // 地铁
        if (subwayCondition != null) {
            String subwayContent = stripUnlimited(subwayCondition.getContent());
            if (!TextUtils.isEmpty(subwayContent) && !"不限".equals(subwayContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + subwayContent;
                } else {
                    conditionText = conditionText + " | " + subwayContent;
                }
            }
        }

        // 户型
        if (unitCondition != null) {
            String unitContent = stripUnlimited(unitCondition.getContent());
            if (!TextUtils.isEmpty(unitContent) && !"不限".equals(unitContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + unitContent;
                } else {
                    conditionText = conditionText + " | " + unitContent;
                }
            }
        }

        // 物业类型
        if (houseTypeCondition != null) {
            String houseTypeContent = stripUnlimited(houseTypeCondition.getContent());
            if (!TextUtils.isEmpty(houseTypeContent) && !"不限".equals(houseTypeContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + houseTypeContent;
                } else {
                    conditionText = conditionText + " | " + houseTypeContent;
                }
            }
        }

        // 项目特色
        if (featureCondition != null) {
            String featureContent = stripUnlimited(featureCondition.getContent());
            if (!TextUtils.isEmpty(featureContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + featureContent;
                } else {
                    conditionText = conditionText + " | " + featureContent;
                }
            }
        }

        // 开盘时间
        if (openDateCondition != null) {
            String openDateContent = stripUnlimited(openDateCondition.getContent());
            if (!TextUtils.isEmpty(openDateContent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + openDateContent;
                } else {
                    conditionText = conditionText + " | " + openDateContent;
                }
            }
        }

        // 排序
        if (orderCondition != null) {
            if (orderCondition.getId() != null) {
                // orderType is recomputed from the order condition's id on every call, so that id
                // must be a numeric string.
                orderType = Integer.valueOf(orderCondition.getId());
            }
            String orderCotent = stripUnlimited(orderCondition.getContent());
            // The default sort label is never shown in the condition text.
            if (!TextUtils.isEmpty(orderCotent) && !"默认排序".equals(orderCotent)) {
                if (TextUtils.isEmpty(conditionText)) {
                    conditionText = conditionText + orderCotent;
                } else {
                    conditionText = conditionText + " | " + orderCotent;
                }
            }
        }

        // Any selected condition adds the search prefix and shows the clear button. With none, the
        // text becomes the empty-condition message for the city, or stays "" when city is null.
        if (!TextUtils.isEmpty(conditionText)) {
            // 搜索：
            conditionText = getString(R.string.msg_search) + conditionText;
            clearConditionButton.setVisibility(View.VISIBLE);
        } else {
            // 尚未设定条件
            if (city != null) {
                conditionText = getString(R.string.list_condition_empty, city.getCityname());
            }
            clearConditionButton.setVisibility(View.GONE);
        }
    }

    /**
     * 去除字符串中的不限
     *
     * @param str 以空格分隔的条件文字
     * @return 去掉不限并拼接后的文字
     */
    private String stripUnlimited(String str) {
        // Null or empty input gives "". Otherwise the text is split on single spaces and every
        // token that is not exactly "不限" is kept, joined with no separator. For example, "海淀 不限"
        // gives "海淀" and "上地 西二旗" gives "上地西二旗".
        String result = "";
        if (!TextUtils.isEmpty(str)) {
            String[] strings = str.split(" ");
            for (int i = 0; i < strings.length; i++) {
                if (!strings[i].equals("不限")) {
                    result = result + strings[i];
                }
            }
        }
        return result;
    }

    /**
     * 请求新房楼盘列表的接口
     */
    private void requestHouseList() {
        // 发送搜索请求
        if (city != null) {
            // Every condition field, the keyword, orderType, pageIndex and pageSize (20) are sent.
            // A null condition is passed as null, and the numbers are turned into strings. Nothing
            // is sent when city is null.
            HttpRequest request = HouseRequestBuilder.buildSearchHouseRequest(
                    city.getCityid(), null, null,
                    null, null, keyword, regionCondition, subwayCondition, priceCondition, houseTypeCondition,
                    unitCondition, openDateCondition, featureCondition, "" + orderType, "" + pageIndex, "" + pageSize);
            RequestSender.send(request, this);
        }
    }

    /**
     * 显示加载状态
     */
    private void showLoading() {
        // The loading view changes through the handler, in the same order as the other posted UI
        // steps.
        uiHandler.sendEmptyMessage(MSG_UI_UPDATE_LOADING_STATE);
    }

    /**
     * 请求条件列表接口的接口
     */
    private void requestSearchSettings() {
        // This reads city without a check, so it needs city to be set.
        RequestSender.send(HouseRequestBuilder.buildSearchSettingRequest(city.getCityid()), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops the location started in initData or by retry and unregisters the receiver
        // registered in bindListeners.
        LocationManageUtil.getInstance().stopLocation();
        HouseHasReadLocalBroadcastManager.getInstance().unregisterReceiver(houseHasReadReceiver);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // As with the title-bar buttons, the first back press closes an open filter popup and only
        // a later one finishes the activity.
        if (!expandTabView.dismissPopup()) {
            NewHouseActivity.this.finish();
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag)) {
            final NewCitySearchConfig newCitySearchConfig = (NewCitySearchConfig) result;
            // The city id is read when the response arrives and is captured for the background
            // cache write below.
            final String cityid = city.getCityid();
            if (newCitySearchConfig != null
                    && newCitySearchConfig.getCityconf() != null
                    && newCitySearchConfig.getCityconf().size() > 0
                    && newCitySearchConfig.getCityconf().get(cityid) != null) {
                groupConfigs = newCitySearchConfig.getCityconf().get(cityid);
                //缓存今天的配置数据
                TaskRunner.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        String today = StringUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
                        ConfigCache.putString("search_time_" + cityid, today);
                        DataCache.saveNewCitySearchConfig(cityid, newCitySearchConfig);
                    }
                });
                //拿过之后按照逻辑优先级,判断是否需要请求数据列表
                String jsonObject = getPushContent();
                if (jsonObject != null && jsonObject.length() > 0) {
                    restoreSearchFromJson(jsonObject);
                } else {
                    //没有推送内容,拿到选中的条件请求新房列表数据
                    applySearchInput(searchKeyword, adSearchCondition);
                }
                //填充搜索条件列表中选中项
                fillSearchParams();
                //楼盘配置列表
                expandTabView.setData(groupConfigs, searchParams);
                settingsLoaded = true;
            } else {
                // 返回没有数据,显示空界面
                uiHandler.sendEmptyMessage(MSG_FINISH_LOADING);
                loadingView.setVisibility(View.GONE);
                loadingView.setState(1);
                conditionTextView.setText(getString(R.string.total_house_project_list, "0"));
                refreshRecyclerView.setLoadStatusRetry(true, false, false);
            }

        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)) {
            SearchHouseList searchHouseList = (SearchHouseList) result;
            // A non-empty first page replaces both the buffer and the adapter rows. pageIndex and
            // totalCount come from the response, and the total must parse as an int.
            if (searchHouseList != null && searchHouseList.getData() != null && searchHouseList.getData().length > 0) {
                SearchHouse[] data = searchHouseList.getData();
                houses.clear();
                houseAdapter.clearData();
                for (int i = 0; i < data.length; i++) {
                    houses.add(data[i]);
                }
                pageIndex = searchHouseList.getPage();
                totalCount = Integer.valueOf(searchHouseList.getTotal());
                if (!hasSearchResult) {
                    // Once set, hasSearchResult is never cleared. For the located city, each later
                    // location callback posts show-data again.
                    hasSearchResult = true;
                }
                uiHandler.sendEmptyMessage(MSG_UI_SHOW_DATA);
            } else {
                // With no results the old rows are still cleared, and the big-data suggestions
                // take their place in the buffer for the empty case.
                houses.clear();
                houseAdapter.clearData();
                //拿到bigdatasuggest
                if (searchHouseList != null) {
                    houses.addAll(searchHouseList.getBigdatasuggest());
                }
                //显示为空的listview相关视图,并且加载bigdatasuggest数据
                uiHandler.sendEmptyMessage(MSG_UI_SHOW_EMPTY);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            SearchHouseList searchHouseList = (SearchHouseList) result;
            // An empty or missing follow-up page is handled as a failed one.
            if (searchHouseList != null && searchHouseList.getData() != null && searchHouseList.getData().length > 0) {
                // Only the buffer is cleared, not the adapter, so the load-more case appends this
                // page after the rows already shown.
                houses.clear();
                SearchHouse[] data = searchHouseList.getData();
                for (int i = 0; i < data.length; i++) {
                    houses.add(data[i]);
                }
                pageIndex = searchHouseList.getPage();
                totalCount = Integer.valueOf(searchHouseList.getTotal());
                uiHandler.sendEmptyMessage(MSG_UI_LOAD_MORE_COMPLETED);
            } else {
                // An empty page is handled like a failure: the page number is stepped back so the
                // footer retry asks for it again.
                pageIndex--;
                uiHandler.sendEmptyMessage(MSG_UI_LOAD_MORE_ERROR);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
        super.onHttpRecvError(request, errCode, errMsg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag)
                || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)
                ) {
            // Only no-connection gets its own message; every other error code on the settings or
            // first-page request shows the timeout state.
            if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
                uiHandler.sendEmptyMessage(MSG_UI_ERROR_REQUEST_NO_CONNECTION);
            } else {
                uiHandler.sendEmptyMessage(MSG_UI_ERROR_REQUEST_TIMEOUT);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            // A failed follow-up page steps pageIndex back, the same as an empty one in
            // onHttpRecvOK.
            pageIndex--;
            uiHandler.sendEmptyMessage(MSG_UI_LOAD_MORE_ERROR);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.NEW_SEARCH_SETTING.equals(tag)
                || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag)
                ) {
            // A cancelled settings or first-page request is shown with the timeout state.
            uiHandler.sendEmptyMessage(MSG_UI_ERROR_REQUEST_TIMEOUT);
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            pageIndex--;
            uiHandler.sendEmptyMessage(MSG_UI_LOAD_MORE_ERROR);
        }
    }

    private void clearHouseList() {
        // Paging restarts at page 1 with no total, so the next request is treated as a first load.
        pageIndex = 1;
        totalCount = 0;
        houses.clear();
        // The removal is reported from the header-adjusted first row and uses getItemCount before
        // clearData runs, so the count still covers the rows being removed.
        houseAdapter.notifyItemRangeRemoved(houseAdapter.getPositionWithHeader(0), houseAdapter.getItemCount());
        houseAdapter.clearData();
        refreshRecyclerView.resetFooter();
    }

    /**
     * 清空搜索条件并恢复默认排序
     */
    private void resetConditions() {
        // Every filter is cleared, but the order condition object is kept and set back to id "0"
        // with the default label. updateConditionText then gets orderType 0 from it and hides the
        // clear button when nothing else is set.
        keyword = null;
        regionCondition = null;
        priceCondition = null;
        subwayCondition = null;
        openDateCondition = null;
        houseTypeCondition = null;
        unitCondition = null;
        featureCondition = null;
        if (orderCondition != null) {
            orderCondition.setId(String.valueOf(0));
            orderCondition.setContent("默认排序");
        }
        orderType = 0;
        updateConditionText();
        // The panel's tab labels are reset to match the cleared fields; searchParams itself is not
        // changed here.
        expandTabView.resetTagTexts();
    }

    private void restoreSearchFromJson(String jsonText) {
        // Push content is a JSON object whose six optional condition keys each hold a "content:id"
        // string. Values that parseCondition rejects are dropped, and the rest are sent through
        // applySearchInput as if they came from an ad search.
        if (jsonText != null && jsonText.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonText);

                String keyword = null;
                SearchCondition condition;
                String text;

                List<SearchCondition> selectData = new ArrayList<>();
                if (jsonObject.has("region")) {
                    text = jsonObject.getString("region");
                    condition = parseCondition("region", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                if (jsonObject.has("price")) {
                    text = jsonObject.getString("price");
                    condition = parseCondition("price", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                if (jsonObject.has("subway")) {
                    text = jsonObject.getString("subway");
                    condition = parseCondition("subway", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                if (jsonObject.has("unit")) {
                    text = jsonObject.getString("unit");
                    condition = parseCondition("unit", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                if (jsonObject.has("housetype")) {
                    text = jsonObject.getString("housetype");
                    condition = parseCondition("housetype", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                if (jsonObject.has("feature")) {
                    text = jsonObject.getString("feature");
                    condition = parseCondition("feature", text);
                    if (condition != null) {
                        selectData.add(condition);
                    }
                }
                SelectSearchCondition selectCondition = new SelectSearchCondition();
                selectCondition.setSelectData(selectData);
                // A keyword in the push also goes to applySearchInput, where a non-empty keyword
                // causes the conditions gathered above to be ignored.
                if (jsonObject.has("keyword")) {
                    keyword = jsonObject.getString("keyword");
                }
                orderType = 0;
                if (jsonObject.has("order")) {
                    String orderText = jsonObject.getString("order");
                    // Only a digits-only order value is parsed, so Integer.valueOf is not given
                    // signs or other text here.
                    if (orderText.matches("^[0-9]+$")) {
                        orderType = Integer.valueOf(orderText);
                        if (orderType < 1 || orderType > 0) {
                            orderType = 0;
                        }
                    }
                }
                // applySearchInput is where the condition text is rebuilt and the first-page
                // request is sent.
                applySearchInput(keyword, selectCondition);
            } catch (JSONException e) {
                // On malformed JSON nothing is applied and no list request is sent from this
                // method.
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析 "内容:id" 格式的搜索条件
     */
    private SearchCondition parseCondition(String param, String text) {
        SearchCondition condition;
        // The text must split on ":" into exactly two non-empty parts. For example, "海淀:12" gives
        // content "海淀" and id "12", while "a:b:c", ":12" and "海淀:" (split drops the trailing empty
        // part) all give null.
        if (param != null && param.length() != 0 && text != null && text.length() != 0) {
            String items[] = text.split(":");
            if (items != null && items.length == 2
                    && items[0] != null && items[0].length() != 0
                    && items[1] != null && items[1].length() != 0) {
                condition = new SearchCondition();
                condition.setId(items[1]);
                condition.setParam(param);
                condition.setContent(items[0]);
                return condition;
            }
        }
        return null;
    }

    private void appendHouses(CommonHouse.HouseShowType showType) {
        // Every buffered SearchHouse becomes one CommonHouse row with the given show type. A null
        // type leaves the row's default.
        if (houses != null) {
            List<CommonHouse> houseList = new ArrayList<>();
            CommonHouse tempHouse;
            for (SearchHouse house : houses) {
                tempHouse = new CommonHouse();
                if (showType != null) {
                    tempHouse.setHouseShowType(showType);
                }
                tempHouse.setFid(house.getFid());
                tempHouse.setFname(house.getFname());
                tempHouse.setFaddress(house.getFaddress());
                tempHouse.setFcover(house.getFcover());
                tempHouse.setFprice(house.getFpricedisplaystr());
                tempHouse.setFsellstatus(house.getFsellstatus());
                tempHouse.setPrice_pre(house.getPrice_pre());
                tempHouse.setPrice_unit(house.getPrice_unit());
                tempHouse.setPrice_value(house.getPrice_value());
                tempHouse.setHas_agent(house.getHas_agent());
                tempHouse.setHui(house.getHui());
                tempHouse.setFregion(house.getFregion());
                tempHouse.setBookmark(house.getBookmark());
                tempHouse.setWii(house.getWii());
                // A distance is added only for the located city after a successful fix and when
                // the house's coordinates pass the validity check. The longitude and latitude
                // strings are then parsed as doubles.
                if (isCurrentCity && hasLocation && MapUtils.isValidLatLng(house.getLng(), house.getLat())) {
                    tempHouse.setDistance(MapUtils.getDistanceText(longitude, latitude, Double.valueOf(house.getLng()), Double.valueOf(house.getLat())));
                }
                houseList.add(tempHouse);
            }
            // The insert position is taken before the new rows are added. For example, with 20
            // rows already present, insertion starts at the header-adjusted position of index 20
            // and covers houseList.size() rows.
            final int prePosition = houseAdapter.getPositionWithHeader(houseAdapter.getItemCount());
            houseAdapter.addDataList(houseList);
            houseAdapter.notifyItemRangeInserted(prePosition, houseList.size());
        }
    }

    /**
     * 打开楼盘详情页
     *
     * @param houseID 楼盘id
     */
    private void openHouseDetail(String houseID) {
        // Only the project id is passed to the detail screen.
        Intent intent = new Intent(NewHouseActivity.this, HouseDetailActivity.class);
        intent.putExtra("house_id", houseID);
        NewHouseActivity.this.startActivity(intent);
    }

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType resultType, BDLocation bdLocation, String cityname) {
        // Any result type counts as received, so a failed fix still lets the list be shown, only
        // without distances. Coordinates and hasLocation are updated only on success.
        locationReceived = true;
        if (resultType == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            hasLocation = true;
        }
        // If the list is being held for location, it is released now that a callback arrived.
        if (hasSearchResult && isCurrentCity) {
            uiHandler.sendEmptyMessage(MSG_UI_SHOW_DATA);
        }
    }

}
