/*
 * Runs a generic pull-to-refresh list screen whose actual requests and parsing come from subclass
 * hooks. onCreate binds the views, lets handleIntentExtra configure the adapter and request tags,
 * then shows the waiting view and calls loadFirstPage. HTTP callbacks are routed by comparing the
 * request tag with listTag or moreTag. They then post codes to a handler, which switches between
 * the loading view and the list and pushes items or moreItems into the adapter. pageIndex counts
 * pages: refresh and retry reset it, load-more advances it, and a failed load-more steps it back.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.ListDataAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象PullRefreshListView
 */
public class AbsListViewActivity<T> extends BaseActivity {
    protected HouseTitleBar titleBar;
    protected PullRefreshListView listView;
    protected ListDataAdapter<T> adapter;
    /**
     * First-page results: cleared and refilled by parseData on each list response, then handed to
     * the adapter when the loading view is hidden.
     */
    protected List<T> items = new ArrayList<T>();
    /**
     * Next-page results: cleared on each more-page response and appended to the adapter only when
     * non-empty.
     */
    protected List<T> moreItems = new ArrayList<T>();
    private LoadingView loadingView;
    /**
     * Both tags start as GET_DEFAULT; if they are equal, the listTag branch is always checked
     * first and wins in every HTTP callback.
     */
    protected HttpTag listTag = HttpTag.GET_DEFAULT, moreTag = HttpTag.GET_DEFAULT;
    /**
     * Starts at 1. Example: load-more moves it to 2; if that request fails it drops back to 1, so
     * the next load-more asks for page 2 again.
     */
    private int pageIndex = 1;
    private static final int SHOW_WAITING_VIEW = 100,
            SHOW_NO_DATA_VIEW = 101,
            SHOW_NET_ERROR_VIEW = 102,
            SHOW_TIMEOUT_ERROR_VIEW = 103,
            HIDE_LOADING_VIEW = 104,
            ADD_MORE_DATA = 105;

    /**
     * Every view change is posted through this handler rather than done inline in the HTTP
     * callbacks.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WAITING_VIEW:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;

                case SHOW_NO_DATA_VIEW:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    listView.setVisibility(View.GONE);
                    break;

                case SHOW_NET_ERROR_VIEW:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;

                case SHOW_TIMEOUT_ERROR_VIEW:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;

                case HIDE_LOADING_VIEW:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.onRefreshComplete(true);
                    // The onDataLoaded hook runs before the adapter receives items, so a subclass
                    // can still adjust the list at that point.
                    onDataLoaded();
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                    break;

                case ADD_MORE_DATA:
                    adapter.appendData(moreItems);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_abs_listview);
        // The views must be bound first, because handleIntent and initListeners both dereference
        // listView and loadingView.
        initViews();
        handleIntent(getIntent());
        initListeners();
        startLoading();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        listView.setHasHeader(true);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(true);

        startLoginActivity();

        loadingView = (LoadingView) findViewById(R.id.loading_layout);
    }

    protected void startLoginActivity() {

    }

    /*
     * 子类数据加载完毕后的处理
     */
    protected void onDataLoaded() {

    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String activityTag = intent.getStringExtra("activity_tag");

            handleIntentExtra(activityTag, intent);

            // The adapter is taken from the field at this point, so a subclass must create it
            // inside handleIntentExtra or the list gets a null adapter.
            listView.setAdapter(adapter);
        } else {
            LogUtils.logError("===== ERROR : AbsListViewActivity Intent is NULL! =====");
        }
    }

    protected void handleIntentExtra(String tag, Intent intent) {

    }

    protected void initListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from the first page, whatever page was loaded last.
                pageIndex = 1;
                loadFirstPage();
            }
        });

        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                loadNextPage();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the waiting view again before re-requesting, mirroring the first
                // load in startLoading.
                handler.sendEmptyMessage(SHOW_WAITING_VIEW);
                pageIndex = 1;
                loadFirstPage();
            }
        });
    }

    private void startLoading() {
        handler.sendEmptyMessage(SHOW_WAITING_VIEW);
        loadFirstPage();
    }

    /**
     * 子类实现
     */
    protected void loadFirstPage() {

    }

    /**
     * 子类实现
     */
    protected void loadNextPage() {

    }

    @Override
    public void onHttpRecvOK(final HttpRequest request, final Object data) {
        super.onHttpRecvOK(request, data);
        HttpTag tag = request.getTag();

        if (listTag.equals(tag)) {
            items.clear();
            parseData(data);
            // An empty first page swaps the list out for the no-data view instead of showing an
            // empty list.
            if (items.size() > 0) {
                handler.sendEmptyMessage(HIDE_LOADING_VIEW);
            } else {
                handler.sendEmptyMessage(SHOW_NO_DATA_VIEW);
            }
        } else if (moreTag.equals(tag)) {
            moreItems.clear();
            parseMoreData(data);
            if (moreItems.size() > 0) {
                handler.sendEmptyMessage(ADD_MORE_DATA);
            } else {
                // With no further items, the footer is updated directly here without going through
                // the handler.
                listView.setFooterStatus(false, false, false);
            }
        }
    }

    /**
     * 解析首页列表数据
     */
    protected void parseData(final Object data) {

    }

    /**
     * 解析第二页以后列表数据
     */
    private void parseMoreData(final Object data) {

    }

    @Override
    public void onHttpRecvError(final HttpRequest request, final HttpCode errorCode, final String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTag tag = request.getTag();

        if (listTag.equals(tag)) {
            // Only ERROR_NO_CONNECT gets the network-error view; any other error code falls
            // through to the timeout view.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(SHOW_NET_ERROR_VIEW);
            } else {
                handler.sendEmptyMessage(SHOW_TIMEOUT_ERROR_VIEW);
            }
        } else if (moreTag.equals(tag)) {
            // Undoes the increment made in onLoadMore, so the failed page is requested again next
            // time.
            pageIndex--;
            listView.setFooterStatus(false, true, true);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);

        HttpTag tag = request.getTag();
        // A cancelled first-page request is shown as a timeout; a cancelled more-page request
        // changes nothing.
        if (listTag.equals(tag)) {
            handler.sendEmptyMessage(SHOW_TIMEOUT_ERROR_VIEW);
        }
    }
}
