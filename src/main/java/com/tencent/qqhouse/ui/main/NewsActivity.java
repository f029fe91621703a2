/*
 * Lists news for the current city. On create it reads the city and, if one is set, requests the
 * first 20 items; pull-to-refresh and retry re-send that request, and a footer click asks for more
 * items after the last loaded id. The HTTP callbacks copy each response into newsList and post
 * codes to a WeakHandler, which hands newsList to the adapter, replacing items on refresh and
 * appending on load more, and sets the loading view and footer. A loading flag blocks load-more
 * while a refresh is in flight, and a comment-count receiver updates the last clicked item.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CommentNumberRefreshBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.News;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewsAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {

    /**
     * Used as a multiplier in the footer thresholds, giving 20 after a refresh and 200 after load
     * more.
     */
    private final int startPage = 1;

    private HouseTitleBar titleBar;
    private PullRefreshListView listView;
    private LoadingView loadingView;

    private List<NewsData> newsList = new ArrayList<NewsData>();
    private NewsAdapter newsAdapter;

    /**
     * True from sending a refresh request until its response or error arrives.
     */
    private boolean loading;

    private City city;
    /**
     * -1 means no item pending; a click sets it and the comment receiver consumes and resets it,
     * so one count change updates at most one item.
     */
    private int clickedPosition = -1;
    private CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver commentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initViews();
        setListeners();
        loadInitialData();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        titleBar = (HouseTitleBar) findViewById(R.id.activity_news_list_title_bar);
        titleBar.setTitleTextResource(R.string.title_news);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        // Header and footer are enabled before initHeaderFooter builds them.
        listView.setHasHeader(true);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        newsAdapter = new NewsAdapter(this, listView);
        listView.setAdapter(newsAdapter);
    }

    private void setListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestNewsList();

            }
        });

        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreNews();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLE_MSG_SHOW_LOADING);
                requestNewsList();
            }
        });

        newsAdapter.setListener(new NewsAdapter.NewsItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is checked against the adapter's items so a stale index opens
                // nothing and leaves clickedPosition unchanged.
                if (position >= 0 && newsAdapter.getItems() != null && position < newsAdapter.getItems().size()) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_news_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.USER));
                    clickedPosition = position;
                    final NewsData newsData = newsAdapter.getItems().get(position);
                    if (newsData != null) {
                        openNewsDetail(newsData);
                    }
                }
            }
        });

        commentReceiver = new CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver() {
            @Override
            protected void onCommentCountChanged(int count) {
                // The position is cleared before the update, so a second broadcast without a new
                // click changes nothing.
                if (newsAdapter != null && newsAdapter.getItems() != null && clickedPosition >= 0 && clickedPosition < newsAdapter.getItems().size()) {
                    NewsData newsData = newsAdapter.getItems().get(clickedPosition);
                    clickedPosition = -1;
                    if (newsData != null) {
                        newsData.setCommentcount(count);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        CommentNumberRefreshBroadcastManager.getInstance().registerReceiver(commentReceiver);
    }

    private void loadInitialData() {
        city = CityManager.getInstance().getCurrentCity();
        // With no current city nothing is requested and the loading view is left as the layout set
        // it.
        if (city != null) {
            handler.sendEmptyMessage(HANDLE_MSG_SHOW_LOADING);
            requestNewsList();
        }
    }

    private void requestNewsList() {
        if (city != null) {
            // Asks for 20 items with an empty id in the third argument, where loadMoreNews passes
            // the last loaded item's id.
            HttpRequest httpRequest = HouseRequestBuilder.buildNewsListRequest("0", 20, "", city.getCityid(), 1);
            RequestSender.send(httpRequest, this);
            // Set after sending so loadMoreNews refuses to run until this refresh answers.
            loading = true;
        }
    }

    protected void loadMoreNews() {
        if (city != null) {
            if (loading) {
                LogUtils.logVerbose("NewsActivity", "下拉刷新时不允许执行加载的更多功能");
            } else {
                NewsData lastNewsData = null;
                // The last adapter item's id marks where the next batch starts; with an empty
                // adapter an empty string is sent.
                if (newsAdapter.getItems() != null && newsAdapter.getItems().size() >= 1) {
                    lastNewsData = newsAdapter.getItems().get(newsAdapter.getItems().size() - 1);
                }
                HttpRequest httpRequest = HouseRequestBuilder.buildNewsListRequest("1", 20,
                        lastNewsData != null ? lastNewsData.getId() : "", city.getCityid(), 1);
                RequestSender.send(httpRequest, this);
            }
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest baseReqPacket, Object result) {
        super.onHttpRecvOK(baseReqPacket, result);
        // Both list tags return News, so the cast is done once before the tag check.
        News news = (News) result;
        if (HttpTag.GET_NEWS_LIST.equals(baseReqPacket.getTag())) {
            loading = false;
            // A null or empty refresh response leaves newsList as it was, so dismiss shows the
            // earlier items or, with none, the empty state.
            if (news != null && news.getData() != null && news.getData().getList().size() > 0) {
                newsList.clear();
                newsList.addAll(news.getData().getList());
            }
            handler.sendEmptyMessage(HANDLE_MSG_DISMISS_LOADING);
        } else if (HttpTag.GET_NEWS_MORE.equals(baseReqPacket.getTag())) {
            if (news != null && news.getData() != null && news.getData().getList().size() > 0) {
                // newsList is cleared and refilled with only this batch; the handler then appends
                // it to the adapter, so newsList holds the latest batch, not the whole list.
                newsList.clear();
                newsList.addAll(news.getData().getList());
                handler.sendEmptyMessage(MSG_COMPLETE_LOAD_MORE_OK);
            } else {
                // An empty load-more response only closes the footer and posts no message.
                listView.setFooterStatus(true, false, false);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest baseReqPacket, HttpCode errorHttpCode, String errorMessage) {
        super.onHttpRecvError(baseReqPacket, errorHttpCode, errorMessage);
        if (HttpTag.GET_NEWS_LIST.equals(baseReqPacket.getTag())) {
            loading = false;
            // No-connection failures get their own error state; every other failure, cancellation
            // included, shows the timeout state.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorHttpCode)) {
                handler.sendEmptyMessage(MSG_ERROR_CODE_NO_CONNECTION);
            } else {
                handler.sendEmptyMessage(MSG_ERROR_CODE_ERROR);
            }
        } else if (HttpTag.GET_NEWS_MORE.equals(baseReqPacket.getTag())) {
            // Load-more failures touch only the footer, using the same status MyQBActivity sets
            // for a failed page.
            listView.setFooterStatus(true, true, true);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest baseReqPacket) {
        super.onHttpRecvCancelled(baseReqPacket);
        // Cancellation is routed through onHttpRecvError with SYSTEM_CANCELLED, so it also clears
        // the loading flag.
        onHttpRecvError(baseReqPacket, HttpCode.SYSTEM_CANCELLED, "");
    }

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case HANDLE_MSG_DISMISS_LOADING:
                    // Dismiss draws the list only when newsList has items, then ends the
                    // pull-refresh and scrolls to the top.
                    if (newsList.size() > 0) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(0);
                        newsAdapter.setData(newsList);
                        newsAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete(true);
                        listView.setSelection(0);

                        // A first batch under 20 items means the server had no more, e.g. 12 items
                        // closes the footer.
                        if (newsAdapter.getItems().size() < startPage * 20) {
                            listView.setFooterStatus(true, false, false);
                        } else {
                            listView.setFooterStatus(true, true, false);
                        }
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(1);
                    }
                    break;
                case MSG_COMPLETE_LOAD_MORE_OK:
                    newsAdapter.appendData(newsList);
                    newsAdapter.notifyDataSetChanged();
                    // After appending, the footer closes once the adapter holds 200 items or more,
                    // e.g. 180 plus a batch of 20.
                    if (newsAdapter.getItems().size() >= startPage * 200) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    break;
                case MSG_ERROR_CODE_NO_CONNECTION:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.onRefreshComplete(true);
                    break;
                case MSG_ERROR_CODE_ERROR:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.onRefreshComplete(true);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * The five codes share one switch, so each value from 100 to 104 must stay distinct.
     */
    private final static int MSG_COMPLETE_LOAD_MORE_OK = 102;
    private static final int MSG_ERROR_CODE_NO_CONNECTION = 103;
    private static final int MSG_ERROR_CODE_ERROR = 104;
    private static final int HANDLE_MSG_DISMISS_LOADING = 101;
    private static final int HANDLE_MSG_SHOW_LOADING = 100;

    private void openNewsDetail(NewsData newsData) {
        CommonUtil.openNewsDetail(this, newsData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in setListeners during onCreate and is unregistered here from
        // the same manager.
        CommentNumberRefreshBroadcastManager.getInstance().unregisterReceiver(commentReceiver);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        // Unlike MyQBActivity, no custom exit transition is set.
        finish();
    }

}
