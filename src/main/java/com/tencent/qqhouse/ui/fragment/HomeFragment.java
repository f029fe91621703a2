/*
 * Runs the home screen: a pull-to-refresh news list topped by header views for a rotating focus
 * banner, per-city icon tools, a live-broadcast entry and a more-news link, plus a pulsing
 * floating cover button. On the first load and on each city change, it shows the cached banner and
 * news for that city at once, then sends homepage, news-list and icon-setting requests. The
 * results come back in onHttpRecvOK or onHttpRecvError, which fill the shared lists and fields and
 * then post numbered messages to the weak handler, which rebuilds the adapter, banner or loading
 * view. The refreshing flag blocks load-more while a first-page request is pending. Broadcast
 * receivers and EventBus subscriptions are registered in initListeners and released in onDestroy.
 */
package com.tencent.qqhouse.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.b.BooleanHolder;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.ThrottledClickListener;
import com.tencent.qqhouse.live.event.LiveCommentEvent;
import com.tencent.qqhouse.live.ui.LiveListActivity;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CommentNumberRefreshBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.model.pojo.HomePage;
import com.tencent.qqhouse.model.pojo.HomePageData;
import com.tencent.qqhouse.model.pojo.News;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.adapter.NewsAdapter;
import com.tencent.qqhouse.ui.main.CitySwitchActivity;
import com.tencent.qqhouse.ui.main.NewsActivity;
import com.tencent.qqhouse.ui.main.SearchActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.TextViewEx;
import com.tencent.qqhouse.ui.view.home.FocusBanner;
import com.tencent.qqhouse.ui.view.home.HomeIconContainer;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initListeners dereferences views created in initViews (moreNewsLayout, liveHeaderView,
 * loadingView and others), so it must run after initViews.
 */
public class HomeFragment extends BaseFragment {
    public static final String TAG = HomeFragment.class.getSimpleName();
    // 页面布局对象
    private TextView titleText;
    private RelativeLayout titleBarArea;
    private RelativeLayout quickSearchView;
    private FocusBanner bannerView;
    private PullRefreshListView listView;
    private NewsAdapter newsAdapter;
    private LoadingView loadingView;
    private FrameLayout headIconContainer;
    private HomeIconContainer homeIconToolsView;
    private CustomImageView coverButton;//浮层按钮
    private Animation pulseAnimation;//缩放动画
    /**
     * Starts empty, so a cover-button click does nothing until bindHomeIcons stores a non-empty
     * dispatch URL here.
     */
    private String coverUrl = "";
    private View liveHeaderView;
    private RelativeLayout moreNewsLayout;
    // 保存新闻列表数据
    private List<NewsData> newsList = new ArrayList<>();
    // 加载更多时用到的存储数据
    private List<NewsData> moreNewsList = new ArrayList<>();
    // 缓存数据，用于统一给adapter赋值并直接显示
    private List<NewsData> cachedNewsList = new ArrayList<>();
    // 焦点图数据
    private HomePageData[] pageData;
    // 当前城市
    private City city;
    // 是否刷新中
    private boolean refreshing;
    /**
     * Static, so it is shared by every instance and first set when the class loads. onHide
     * restamps it and onShow compares against it to decide whether 50 seconds have passed.
     */
    private static long lastRefreshTime = System.currentTimeMillis();
    // 是否已有列表数据
    boolean hasCache;
    // 城市切换广播监听
    private CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver citySwitchReceiver;
    // 评论数改变监听
    private CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver commentNumberReceiver;
    // 保存上次点击新闻的index
    private int clickedNewsIndex = -1;

    TextView commentText;
    /**
     * First live item of the latest news response. handleCommentNumber matches incoming live
     * comment events against its roseid.
     */
    NewsData liveNews;

    private final int initialValue = 0;
    // 消息处理器
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case 101:
                    if (pageData != null) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setData(pageData);
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                    break;
                case 102:
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(4);
                    }
                    newsAdapter.clear();
                    newsAdapter.appendData(cachedNewsList);
                    newsAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                    listView.onRefreshComplete(true);
                    // The first page is requested with a count of 20, so fewer than 20 items means
                    // nothing more exists. For example, 12 items turns load-more off, while 20
                    // keeps it on.
                    if (newsAdapter.getItems() != null && newsAdapter.getItems().size() < 20) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    break;
                case 103:
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(4);
                    }
                    // A successful but empty response leaves the adapter as it was; with nothing
                    // to show it shows the error state with the timeout code.
                    if (newsList.size() > 0) {
                        newsAdapter.clear();
                        newsAdapter.appendData(newsList);
                        newsAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        listView.onRefreshComplete(true);
                        if (newsAdapter.getItems() != null && newsAdapter.getItems().size() < 20) {
                            listView.setFooterStatus(true, false, false);
                        } else {
                            listView.setFooterStatus(true, true, false);
                        }
                    } else if (hasCache) {
                        listView.onRefreshComplete(true);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    }
                    break;
                case 104:
                    newsAdapter.appendData(moreNewsList);
                    newsAdapter.notifyDataSetChanged();
                    // Pages of 20 accumulate until the adapter holds 200 or more items, ten pages
                    // for example. After that the footer stops offering load-more even if the
                    // server has more.
                    if (newsAdapter.getItems().size() >= 200) {
                        // 显示已加载完成
                        listView.setFooterStatus(true, false, false);
                    } else {
                        // 显示加载更多
                        listView.setFooterStatus(true, true, false);
                    }
                    break;
                case 105:
                    if (hasCache) {
                        listView.onRefreshComplete(true);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    }
                    break;
                case 106:
                    if (hasCache) {
                        listView.onRefreshComplete(true);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    }
                    break;
                case 107:
                    bannerView.scrollToFirst();
                    break;
                case 108:
                    bannerView.scrollToLast();
                    break;
                case 109:
                    bannerView.scrollToNext();
                    // 5秒钟后进行下一次轮播
                    handler.sendEmptyMessageDelayed(109, 5000);
                    break;
            }
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findView(R.id.txt_title_bar);
        titleBarArea = (RelativeLayout) findView(R.id.title_bar_area);
        quickSearchView = (RelativeLayout) findView(R.id.quick_search);
        coverButton = (CustomImageView) findView(R.id.home_cover_btn);
        /** 设置图片显示类型 */
        coverButton.setActualScaleType(ScalingUtils.ScaleType.FIT_END);
        listView = (PullRefreshListView) findView(R.id.lv_pull_refresh);
        // Header and footer are enabled before initHeaderFooter builds them. With auto loading
        // off, the footer listener set in initListeners is what triggers requestMoreNews.
        listView.setHasHeader(true);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        newsAdapter = new NewsAdapter(getActivity(), listView);
        listView.setAdapter(newsAdapter);

        // Headers stack in the order they are added: banner, icon container, live header, then the
        // more-news title row.
        bannerView = new FocusBanner(getActivity());
        LinearLayout headLinearLayout1 = new LinearLayout(getActivity());
        headLinearLayout1.addView(bannerView);
        listView.addHeaderView(headLinearLayout1);

        // Empty placeholder. showHomeIconTools adds a HomeIconContainer into it once a city is
        // known, and only then.
        headIconContainer = new FrameLayout(getActivity());
        listView.addHeaderView(headIconContainer);

        liveHeaderView = View.inflate(getActivity(), R.layout.view_home_live_header, null);
        LinearLayout headLinearLayout3 = new LinearLayout(getActivity());
        headLinearLayout3.addView(liveHeaderView);
        listView.addHeaderView(headLinearLayout3);


        View moreNewsView = View.inflate(getActivity(), R.layout.view_home_recent_news_header, null);
        moreNewsLayout = (RelativeLayout) moreNewsView.findViewById(R.id.rlt_title);
        listView.addHeaderView(moreNewsView);

        loadingView = (LoadingView) findView(R.id.loading_layout);
    }

    @Override
    protected void initListeners() {
        // Subscribes onGetDiscountRedDotEvent and handleCommentNumber. The matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        // 顶部栏事件 点击切换城市
        titleBarArea.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Reports a user-triggered tracking event before opening the city picker. Each
                // click handler below follows the same report-then-navigate pattern.
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_citychange_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                openCitySwitch();
            }
        });
        // 快速搜索 点击跳转公用搜索页面
        quickSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_test_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_searchbox_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_scope", 0);
                startActivity(intent);
            }
        });
        // 更多新闻 跳转新闻列表
        moreNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_morenews_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });
        // 浮层按钮 跳转Web页面
        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_fuceng_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    Intent intent = new Intent(getActivity(), WebViewSharedActivity.class);
                    intent.putExtra("webview_load_url", coverUrl);
                    startActivity(intent);
                }
            }
        });
        // 新闻列表点击事件
        newsAdapter.setListener(new NewsAdapter.NewsItemClickListener() {
            @Override
            public void onItemClick(View v, final int index) {
                // The index is checked against the adapter's current items, so a click that no
                // longer maps to an item after the list was replaced is ignored.
                if (index >= 0 && newsAdapter.getItems() != null && index < newsAdapter.getItems().size()) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_newslist_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    // Remembered so that, when a comment count is broadcast after the detail page,
                    // commentNumberReceiver updates this row.
                    clickedNewsIndex = index;
                    NewsData news = newsAdapter.getItems().get(index);
                    if (news != null) {
                        openNews(news);
                    }
                }
            }
        });
        // 加载更多点击事件
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestMoreNews();
            }
        });
        // 下拉刷新事件
        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes both the news list and the banner. The news-list response or
                // error clears refreshing and completes the pull via messages 103, 105 or 106.
                requestNewsList();
                requestHomePage();
            }
        });
        // 焦点图翻页事件
        bannerView.setOnFocusePageChangeListener(new FocusBanner.OnFocusPageListener() {
            @Override
            public void stopAutoPlay() {
                // 停止轮播
                handler.removeMessages(109);
            }

            @Override
            public void startAutoPlay() {
                // 5秒钟后进行下一次轮播
                handler.sendEmptyMessageDelayed(109, 5000);
            }

            @Override
            public void onScrollToHead() {
                // After a 300 ms delay, scrolling past the head jumps to the last page (108) and
                // scrolling past the tail jumps to the first (107), so the banner wraps around.
                handler.sendEmptyMessageDelayed(108, 300);
            }

            @Override
            public void onScrollToTail() {
                handler.sendEmptyMessageDelayed(107, 300);
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 100 puts the loading view back into its loading state before both
                // requests are re-sent.
                handler.sendEmptyMessage(100);
                requestNewsList();
                requestHomePage();
            }
        });
        // 注册城市切换广播
        citySwitchReceiver = new CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver() {
            @Override
            protected void onCitySwitched(City newCity) {
                // Acts only on a non-null new city whose id differs from the current one, so a
                // repeated broadcast for the same city is ignored.
                if (newCity != null && newCity.getCityid() != null
                        && (city == null || !city.getCityid().equals(newCity.getCityid()))) {
                    // 上报用户切换城市数据
                    UserOperationEvent userOperationEvent = new UserOperationEvent(UserOperationEvent.OperationType.SwitchCity);
                    EventBus.getDefault().post(userOperationEvent);
                    boolean isFirstSetCity = false;
                    // Icon tools are built only for the first city ever set. Later switches reuse
                    // that view and pass request type 1, which onHttpRecvError uses to call
                    // updateCity.
                    if (city == null) {
                        isFirstSetCity = true;
                        showHomeIconTools(newCity);
                    }
                    city = newCity;
                    titleText.setText(city.getCityname());
                    // Cached data for the new city is shown first, then the network requests
                    // replace it when they arrive.
                    loadCachedData();
                    requestHomePage();
                    requestNewsList();
                    // Type 0 on the first city and 1 on a switch. onHttpRecvError reads it back
                    // from the request's extra info.
                    requestCityData(city.getCityid(), isFirstSetCity ? 0 : 1);
                }
            }
        };
        CitySwitchLocalBroadcastManager.getInstance().registerReceiver(citySwitchReceiver);
        commentNumberReceiver = new CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver() {
            @Override
            protected void onCommentCountChanged(int commentCount) {
                if (newsAdapter == null || newsAdapter.getItems() == null) {
                    return;
                }
                // The stored index is consumed once (reset to -1), so a later unrelated broadcast
                // cannot overwrite the same row.
                if (clickedNewsIndex >= 0 && clickedNewsIndex < newsAdapter.getItems().size()) {
                    NewsData data = newsAdapter.getItems().get(clickedNewsIndex);
                    clickedNewsIndex = -1;
                    if (data != null) {
                        data.setCommentcount(commentCount);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        CommentNumberRefreshBroadcastManager.getInstance().registerReceiver(commentNumberReceiver);
        liveHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 直播顶部栏点击上报 */
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_live_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // If no current city is stored, nothing loads here. The first city-switch broadcast then
        // takes the city == null path and builds the icon tools.
        city = CityManager.getInstance().getCurrentCity();
        if (city != null) {
            titleText.setText(city.getCityname());
            showHomeIconTools(city);
            requestCityData(city.getCityid(), 0);
            loadCachedData();
            requestHomePage();
            requestNewsList();
        }
    }

    // 构建获取焦点图数据的Http请求并发送
    private void requestHomePage() {
        if (city != null) {
            RequestSender.send(HouseRequestBuilder.buildHomepageRequest(city.getCityid()), this);
        }
    }

    // 构建获取资讯列表数据的Http请求并发送
    private void requestNewsList() {
        if (city != null) {
            refreshing = true;
            // Differs from the load-more request only in the first argument and the empty last id,
            // so this always fetches the first 20 items.
            RequestSender.send(HouseRequestBuilder.buildNewsListRequest("0", 20, "", city.getCityid(), 0), this);
        }
    }

    // 构建获取更多资讯列表数据的Http请求并发送
    private void requestMoreNews() {
        if (city != null) {
            // While a first-page request is pending, load-more is dropped without changing the
            // footer, because the list is about to be replaced.
            if (refreshing) {
                LogUtils.logDebug(TAG, "下拉刷新时不允许执行加载的更多功能");
                return;
            } else {
                // The id of the last adapter item is the paging cursor. For example, with 40 items
                // the id of item 39 is sent. It stays empty when the list is empty or the last
                // item is null.
                String id = "";
                List<NewsData> newsList = newsAdapter.getItems();
                if (newsList != null) {
                    int size = newsList.size();
                    if (size >= 1) {
                        NewsData lastNews = newsList.get(size - 1);
                        if (lastNews != null) {
                            id = lastNews.getId();
                        }
                    }
                }
                RequestSender.send(HouseRequestBuilder.buildNewsListRequest("1", 20, id, city.getCityid(), 0), this);
            }

        }
    }

    private void requestCityData(String cityid, int requestType) {
        // An empty city id sends nothing, so the icon settings keep whatever they last showed.
        if (!TextUtils.isEmpty(cityid)) {
            RequestSender.send(HouseRequestBuilder.buildHomeIconSettingRequest(cityid, requestType), this);
        }
    }

    private void showHomeIconTools(City newCity) {
        Activity activity = getActivity();
        // Without an attached activity no icon view is built, and homeIconToolsView keeps its
        // previous value.
        if (activity == null) {
            LogUtils.logError(TAG + " setHomeIconToolsHeadView() --> getActivity is NULL!");
            return;
        }
        homeIconToolsView = new HomeIconContainer(activity, newCity);
        headIconContainer.addView(homeIconToolsView);
    }

    private void loadCachedData() {
        // hasCache and pageData are reset before reading the per-city cache, so the previous
        // city's banner and list state do not carry over.
        hasCache = false;
        pageData = null;
        HomePage page = DataCache.getHomePage(city.getCityid());
        List<NewsData> cachList = DataCache.getNewsList(city.getCityid());
        if (page != null && page.getData() != null && page.getData().length > 0) {
            pageData = page.getData();
        }
        // Always posted, so the banner hides when the new city has no cached banner data.
        handler.sendEmptyMessage(101);
        cachedNewsList.clear();
        if (cachList != null && cachList.size() > 0) {
            cachedNewsList.addAll(cachList);
            hasCache = true;
        }
        // With cached news, 102 shows it straight away. Without it, 100 shows the loading view
        // until the news-list response arrives.
        if (hasCache) {
            handler.sendEmptyMessage(102);
        } else {
            handler.sendEmptyMessage(100);
        }
    }

    private void openCitySwitch() {
        // 跳转到切换城市的相关页面
        Intent intent = new Intent(getActivity(), CitySwitchActivity.class);
        getActivity().startActivity(intent);
        // The city picker slides in from the bottom, with no exit animation for this screen.
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    // 新闻列表点击事件响应
    private void openNews(NewsData news) {
        CommonUtil.openNewsDetail(getActivity(), news);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_NEWS_LIST.equals(tag)) {
            // newsList is cleared even when the response is empty, so message 103 sees an empty
            // list and falls back to the hasCache branch.
            refreshing = false;
            newsList.clear();
            News news = (News) result;
            if (news != null && news.getData() != null && news.getData().getList().size() > 0) {
                newsList.addAll(news.getData().getList());
                // Only a non-empty first page overwrites the per-city cache, and it marks the
                // screen as having data.
                DataCache.saveNewsList(city.getCityid(), news.getData().getList());
                if (!hasCache) {
                    hasCache = true;
                }
            }
            // The live header is rebound whenever the response has data, even if the news list
            // itself is empty.
            if (news != null && news.getData() != null) {
                bindLiveHeader(news.getData().getLive());
            }
            handler.sendEmptyMessage(103);
        } else if (HttpTagDispatch.HttpTag.GET_NEWS_MORE.equals(tag)) {
            News news = (News) result;
            if (news != null && news.getData() != null && news.getData().getList().size() > 0) {
                // moreNewsList is a reused buffer, replaced only when the next page is non-empty.
                // Case 104 appends it to the adapter.
                moreNewsList.clear();
                moreNewsList.addAll(news.getData().getList());
                handler.sendEmptyMessage(104);
            } else {
                // 显示已加载完成
                listView.setFooterStatus(true, false, false);
            }
        } else if (HttpTagDispatch.HttpTag.GET_HOMEPAGE.equals(tag)) {
            HomePage page = (HomePage) result;
            if (page != null && page.getData() != null && page.getData().length > 0) {
                pageData = page.getData();
                // Only a non-empty banner overwrites pageData and the cache. Otherwise message 101
                // re-shows the previous or cached pageData, or hides the banner if it is null.
                DataCache.saveHomePage(city.getCityid(), page);
            }
            if (page != null) {
                //check ehouse timestamp for home discount icon red dot
                long timstamp = page.getEhouse_timestamp();
                // Red-dot rule: a timestamp newer than the one stored for this city sets the show
                // flag, stores the timestamp and posts BooleanHolder(true). For example, stored
                // 1000 and received 1200 fires once; a second 1200 fires nothing.
                if (timstamp > ConfigCache.getLong("home_get_discount_ehouse_timestamp" + city.getCityid())) {
                    ConfigCache.putBoolean("home_get_discount_red_point_show" + city.getCityid(), true);
                    ConfigCache.putLong("home_get_discount_ehouse_timestamp" + city.getCityid(), timstamp);
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
            }
            handler.sendEmptyMessage(101);
        } else if (HttpTagDispatch.HttpTag.HOME_ICON_SETTING.equals(tag)) {
            HomeIconSetting setting = (HomeIconSetting) result;
            if (setting != null && setting.getData() != null) {
                // The cache key includes the city id. The setting is saved only when the remote
                // version differs from the stored one, but the icon view is updated on every
                // successful response.
                String cacheVerstion = ConfigCache.getString("cache_home_icon_setting_version3.6.5" + city.getCityid());
                String remoteVersion = setting.getData().getVersion();
                if (!remoteVersion.equals(cacheVerstion)) {
                    ConfigCache.putString("cache_home_icon_setting_version3.6.5" + city.getCityid(), remoteVersion);
                    DataCache.saveHomeIconSetting("3.6.5" + city.getCityid(), setting);
                }
                homeIconToolsView.updateData(setting, city);
            }
            // Called even for a null setting, which hides the cover button.
            bindHomeIcons(setting);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String errorMsg) {
        super.onHttpRecvError(request, error, errorMsg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object extraObj = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.GET_NEWS_LIST.equals(tag)) {
            // A failure also clears refreshing, so load-more is allowed again.
            refreshing = false;
            // Only a missing connection maps to 105. Every other error, cancellation included,
            // maps to 106 and its timeout error state.
            if (HttpCode.ERROR_NO_CONNECT.equals(error)) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
        } else if (HttpTagDispatch.HttpTag.GET_NEWS_MORE.equals(tag)) {
            // The footer keeps load-more enabled and sets its third flag, which is set only on
            // this failure path.
            listView.setFooterStatus(true, true, true);
        } else if (HttpTagDispatch.HttpTag.GET_HOMEPAGE.equals(tag)) {
            // 焦点图请求失败时不做处理
        } else if (HttpTagDispatch.HttpTag.HOME_ICON_SETTING.equals(tag)) {
            HomeIconSetting setting = null;
            // Extra info holds the request type given to requestCityData, with 0 used when none is
            // attached.
            int requestType = extraObj != null ? (Integer) extraObj : 0;

            if (city != null) {
                // Falls back to the cached setting. If it exists the icon view shows it. If not, a
                // city switch (type 1) only moves the view to the new city, and a first load
                // leaves it unchanged. A null setting then hides the cover button.
                setting = DataCache.getHomeIconSetting("3.6.5" + city.getCityid());
                if (setting == null) {
                    if (requestType == 1) {
                        homeIconToolsView.updateCity(city);
                    }
                } else {
                    homeIconToolsView.updateData(setting, city);
                }
                bindHomeIcons(setting);
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        // Cancellation reuses the error path with SYSTEM_CANCELLED, so a cancelled news-list
        // request ends in message 106.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }

    @Override
    public void onShow() {
        super.onShow();
        long currentTime = System.currentTimeMillis();
        // For example, hidden at 0 ms and shown at 60,000 ms is over 50,000, so both requests are
        // re-sent. Shown at 30,000 ms, nothing is sent.
        if (currentTime - lastRefreshTime > 50 * 1000) {
            lastRefreshTime = currentTime;
            requestHomePage();
            requestNewsList();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Stamping the time on hide makes the 50-second window count from when the screen was
        // left.
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the pulse if bindHomeIcons has built it. onPause clears it.
        startIconAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopIconAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initListeners. The EventBus unregister is the
        // counterpart of the register call made there.
        CitySwitchLocalBroadcastManager.getInstance().unregisterReceiver(citySwitchReceiver);
        CommentNumberRefreshBroadcastManager.getInstance().unregisterReceiver(commentNumberReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetDiscountRedDotEvent(BooleanHolder redDotEvent) {
        if (homeIconToolsView != null) {
            // Shows or hides the red point on the icon keyed by that router string, following the
            // posted boolean.
            homeIconToolsView.setRedPointVisible("qhrouter://privilege", redDotEvent.getValue());
        }
    }

    // 绑定首页浮层按钮
    private void bindHomeIcons(HomeIconSetting setting) {
        if (setting == null || setting.getData() == null) {
            coverButton.setVisibility(View.GONE);
            return;
        }
        // Only the first region_3 icon is used. Its dispatch URL becomes the click target, and an
        // empty one hides the button.
        List<HomeIconSetting.HomeIcon> region3Icons = setting.getData().getRegion_3();
        if (region3Icons == null || region3Icons.size() <= 0) {
            coverButton.setVisibility(View.GONE);
        } else {
            HomeIconSetting.HomeIcon coverIcon = region3Icons.get(0);
            coverUrl = coverIcon.getDispatch();
            if (TextUtils.isEmpty(coverUrl)) {
                coverButton.setVisibility(View.GONE);
            } else {
                coverButton.setVisibility(View.VISIBLE);

                coverButton.loadImage(coverIcon.getIcon(), 0);
                // Built and started only the first time. Later binds just reload the image, and
                // onResume restarts the existing animation. It scales from 100% to 90% around the
                // centre over 1600 ms, then reverses, forever.
                if (pulseAnimation == null) {
                    pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    pulseAnimation.setDuration(1600);
                    pulseAnimation.setRepeatMode(Animation.REVERSE);
                    pulseAnimation.setRepeatCount(Animation.INFINITE);
                    coverButton.startAnimation(pulseAnimation);
                }
            }
        }

    }

    // 开启Icon动画
    private void startIconAnimation() {
        if (pulseAnimation != null && coverButton != null) {
            coverButton.startAnimation(pulseAnimation);
        }
    }

    // 停止Icon动画
    private void stopIconAnimation() {
        if (pulseAnimation != null && coverButton != null) {
            coverButton.clearAnimation();
        }
    }

    private void bindLiveHeader(List<NewsData> list) {
        final View viewItem = liveHeaderView.findViewById(R.id.item_list_view);
        // An empty live list hides the whole live header and skips all the binding below.
        if (list.size() > 0) {
            liveNews = list.get(0);
        } else {
            liveHeaderView.setVisibility(View.GONE);
            return;
        }

        final TextView textAbstract1 = (TextView) viewItem.findViewById(R.id.list_abstract_text1);
        TextViewEx textAbstract2 = (TextViewEx) viewItem.findViewById(R.id.list_abstract_text2);

        viewItem.findViewById(R.id.list_divider_line).setVisibility(View.GONE);
        CustomImageView mainImage = (CustomImageView) viewItem.findViewById(R.id.img_main);
        mainImage.loadImage(liveNews.getGroupthumbnail(), R.drawable.list_default_image);

        /** 设置直播状态标签 */
        ImageView imageLive = (ImageView) viewItem.findViewById(R.id.item_news_list_live_state);
        // Only case 2 shows the fire view. Cases 1 and 2 pick a word or video tag depending on
        // whether a video id is present, and case 3 hides the tag when there is no video id. Any
        // other type leaves the tag and fire views as they were.
        switch (liveNews.getLiveinfo().getLivetype()) {
            case 1:
                viewItem.findViewById(R.id.item_news_list_live_fires).setVisibility(View.GONE);
                if (TextUtils.isEmpty(liveNews.getLiveinfo().getVideoid())) {
                    imageLive.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_live_soon);
                } else {
                    imageLive.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_live_soon);
                }
                imageLive.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (TextUtils.isEmpty(liveNews.getLiveinfo().getVideoid())) {
                    imageLive.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_living);
                } else {
                    imageLive.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_living);
                }
                viewItem.findViewById(R.id.item_news_list_live_fires).setVisibility(View.VISIBLE);
                imageLive.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (TextUtils.isEmpty(liveNews.getLiveinfo().getVideoid())) {
                    imageLive.setVisibility(View.GONE);
                } else {
                    imageLive.setBackgroundResource(R.drawable.ic_live_list_tag_video);
                    imageLive.setVisibility(View.VISIBLE);
                }
                viewItem.findViewById(R.id.item_news_list_live_fires).setVisibility(View.GONE);
                break;
        }
        // Splits the title across the two abstract views using the adapter's title text size, then
        // requests a layout pass.
        textAbstract2.setSplitText(liveNews.getTitle(), textAbstract1, newsAdapter.getTitleTextSize());
        textAbstract2.requestLayout();

        // Kept in a field so handleCommentNumber can rewrite this count when a live comment event
        // arrives.
        commentText = (TextView) viewItem.findViewById(R.id.txt_text_comment);
        commentText.setText(String.format(AppManager.getInstance().getContext().getString(R.string.how_many_comment), String.valueOf(liveNews.getCommentcount())));
        commentText.setVisibility(View.VISIBLE);
        viewItem.findViewById(R.id.layout_photo_and_text).setVisibility(View.VISIBLE);
        liveHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * The MAIN thread mode delivers the event on the main thread, so the TextView can be set
     * directly. It updates only when the event's roseId matches the current live item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentNumber(final LiveCommentEvent commentNumber) {
        if (liveNews != null && liveNews.getLiveinfo().getRoseid().equals(commentNumber.roseId)) {
            commentText.setText(String.format(getString(R.string.how_many_comment),
                    String.valueOf(commentNumber.commentCount)));
        }
    }

}
