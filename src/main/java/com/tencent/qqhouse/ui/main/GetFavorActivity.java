/*
 * Shows two panes that a pair of tabs toggle: a paged list of favor houses fetched from the
 * server, and a web page loaded from the cached life-deals URL. Network and web-view callbacks
 * never change views themselves. They post numeric message codes to a WeakHandler, whose callback
 * switches the loading views, list and web view. pageIndex tracks the list page: a footer click
 * raises it, a retry resets it to 1, and an error or cancellation on a later page lowers it. The
 * response's extra info tells whether a result replaces the list or is appended to it. totalCount,
 * compared with the adapter's count, decides how the list footer is set.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.GetFavorHouse;
import com.tencent.qqhouse.model.pojo.GetFavorHouseList;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.FavorHouseAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.webview.AbsWebView;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import java.util.List;

public class GetFavorActivity extends BaseActivity {

    private HouseTitleBar titleBar;
    private CheckedTextView houseTab;
    private CheckedTextView liveTab;
    private ImageView houseTabIndicator;
    private ImageView liveTabIndicator;
    private LoadingView loadingView;
    private PullRefreshListView listView;
    private RelativeLayout listLayout;
    private RelativeLayout webLayout;
    private LoadingView webLoadingView;
    private AbsWebView webView;
    private FavorHouseAdapter adapter;
    private City city;
    /**
     * Handed to the adapter when a result for request code 200 arrives.
     */
    private GetFavorHouse selectedHouse;
    /**
     * Set by onReceivedError and cleared at the start of each loadWebPage. It keeps a failed page
     * from being revealed by message 108.
     */
    private boolean webLoadFailed;
    /**
     * One-based page number of the last list page requested.
     */
    private int pageIndex = 1;
    /**
     * Total item count from the last successful list response. The handler compares it with the
     * adapter's count.
     */
    private int totalCount;

    /**
     * Codes 100–105 drive the list pane and 106–108 the web pane. Code 103 serves for timeouts,
     * bad return codes, other errors and cancellations alike.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // 初次加载列表
            case 100:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(3);
                listView.setVisibility(View.GONE);
                break;
            case 101:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(8);
                listView.setVisibility(View.GONE);
                break;
            case 102:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(2);
                loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                listView.setVisibility(View.GONE);
                break;
            case 103:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(2);
                loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                listView.setVisibility(View.GONE);
                break;
            case 104:
                loadingView.setState(4);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The second footer flag is false once the adapter holds every item, and true
                // while more remain. For example, with a total of 45, two pages of 20 leave it
                // true and a third page of 5 makes it false.
                if (totalCount == adapter.getCount()) {
                    listView.setFooterStatus(true, false, false);
                } else {
                    listView.setFooterStatus(true, true, false);
                }
                adapter.notifyDataSetChanged();
                break;
            case 105:
                if (totalCount == adapter.getCount()) {
                    listView.setFooterStatus(true, false, false);
                } else {
                    listView.setFooterStatus(true, true, false); 
                }
                adapter.notifyDataSetChanged();
                break;
            // 加载网页
            case 106:
                webLoadingView.setVisibility(View.VISIBLE);
                webLoadingView.setState(3);
                webView.setVisibility(View.GONE);
                break;
            case 107:
                webLoadingView.setVisibility(View.VISIBLE);
                webLoadingView.setState(2);
                webLoadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                webView.setVisibility(View.GONE);
                break;
            case 108:
                webLoadingView.setState(4);
                webLoadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.activity_get_favor);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getString(R.string.get_favor));

        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        webLoadingView = (LoadingView) findViewById(R.id.loading_webview_layout);
        // The list has a footer but no header, and auto loading is off, so more pages load only
        // through the footer click listener.
        listView.setHasHeader(false);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        houseTab = (CheckedTextView) findViewById(R.id.ctv_house);
        liveTab = (CheckedTextView) findViewById(R.id.ctv_live);
        houseTabIndicator = (ImageView) findViewById(R.id.img_house_tab);
        liveTabIndicator = (ImageView) findViewById(R.id.img_live_tab);
        webView = (AbsWebView) findViewById(R.id.webView);
        listLayout = (RelativeLayout) findViewById(R.id.rr_list);
        webLayout = (RelativeLayout) findViewById(R.id.rr_webview);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request. onHttpRecvError and onHttpRecvCancelled
                // step it back for pages after the first.
                pageIndex++;
                requestPage(pageIndex);
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry restarts at page 1, so its response replaces the list instead of
                // appending to it.
                pageIndex = 1;
                requestPage(pageIndex);
            }

        });
        houseTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tabs only swap visibility and indicators. Neither pane is reloaded, so both
                // keep their content.
                houseTabIndicator.setVisibility(View.VISIBLE);
                liveTabIndicator.setVisibility(View.INVISIBLE);
                houseTab.setChecked(true);
                liveTab.setChecked(false);
                listLayout.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
            }
        });

        liveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                houseTabIndicator.setVisibility(View.INVISIBLE);
                liveTabIndicator.setVisibility(View.VISIBLE);
                houseTab.setChecked(false);
                liveTab.setChecked(true);
                listLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isBaseUrl = false;
                // Links leading away from the base page open in a separate web activity
                if (!DataCache.getLifeDealsUrl().equals(url)) {
                    // Each followed link opens in WebViewCommonActivity with the URL passed under
                    // "webview_load_url".
                    Intent intent = new Intent(GetFavorActivity.this, WebViewCommonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("webview_load_url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Returning true stops this web view from navigating itself, so the base page
                    // stays shown.
                    isBaseUrl = true;
                } else {
                    // The base URL goes to the default WebViewClient handling.
                    isBaseUrl = super.shouldOverrideUrlLoading(view, url);
                }

                return isBaseUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The web view is revealed 300 ms after the page finishes without an error.
                if (!webLoadFailed) {
                    // The delay is posted to the handler, so the reveal runs on the handler's
                    // thread after onPageFinished returns.
                    handler.sendEmptyMessageDelayed(108, 300L);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is set before posting 107 so that a later onPageFinished for the same
                // load does not post 108.
                webLoadFailed = true;
                handler.sendEmptyMessage(107);
            }
        });
        webLoadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads the whole page, which also resets webLoadFailed.
                loadWebPage();
            }
        });
    }

    private void initData() {
        adapter = new FavorHouseAdapter(this);
        // The adapter is attached before any request, so every response has a target to fill.
        listView.setAdapter(adapter);
        city = DataCache.getCurrentCity();
        // The list request and the web load start independently, and each reports only to its own
        // pane.
        requestPage(pageIndex);
        loadWebPage();
    }

    private void requestPage(int pageIndex) {
        if (1 == pageIndex) {
            // Only the first page replaces the list with the loading state. Later pages keep the
            // current list visible.
            handler.sendEmptyMessage(100);
        }
        // With no current city, no request is sent, and the loading state from message 100 stays
        // on screen.
        if (city != null) {
            sendRequest(HouseRequestBuilder.buildFavorListRequest(city.getCityid(), pageIndex, 20, pageIndex), this);
        }
    }

    private void loadWebPage() {
        // With an empty or null URL nothing is loaded, and the web pane keeps whatever state it
        // had.
        if (!TextUtils.isEmpty(DataCache.getLifeDealsUrl())) {
            webLoadFailed = false;
            handler.sendEmptyMessage(106);
            webView.loadUrl(DataCache.getLifeDealsUrl());
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object extraInfo = request.getExtraInfo();

        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(tag)) {

            GetFavorHouseList getFavorHouseList = (GetFavorHouseList) result;
            // A null result or a nonzero return code posts 103, even for later pages, and that
            // hides the list.
            if (null != getFavorHouseList && getFavorHouseList.getRetcode() == 0) {
                GetFavorHouseList.GetFavorData data = getFavorHouseList.getData();
                // totalCount is updated before any message is posted, so the footer check in the
                // handler sees the new total.
                totalCount = data.getTotal();
                List<GetFavorHouse> list = data.getList();
                // The extra info carries the requested page; page 1 replaces the list
                if (extraInfo != null && extraInfo.equals(1)) {
                    if (list.size() > 0) {
                        adapter.setData(list);
                        handler.sendEmptyMessage(104);
                    } else {
                        // An empty first page posts 101 in place of the list.
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    if (list.size() > 0) {
                        adapter.appendData(list);
                        handler.sendEmptyMessage(105);
                    } else {
                        // An empty later page disables the footer directly and posts no message.
                        // pageIndex keeps its advanced value.
                        listView.setFooterStatus(false, false, false);
                    }
                }
            } else {
                handler.sendEmptyMessage(103);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String data) {
        super.onHttpRecvError(request, errorCode, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(tag)) {
            // A lost connection posts 102, and every other error code posts 103.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(102);
            } else {
                handler.sendEmptyMessage(103);
            }
            // Stepping back lets the next footer click retry the same page. For example, if page 3
            // fails, pageIndex becomes 2 and the next click requests 3 again. Page 1 is never
            // lowered.
            if (pageIndex != 1) {
                pageIndex--;
            }
            LogUtils.logVerbose("tag = " + tag.toString() + " ERROR!");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(tag)) {
            // A cancellation gets the same error display as a timeout.
            handler.sendEmptyMessage(103);
            if (pageIndex != 1) {
                pageIndex--;
            }
            LogUtils.logVerbose("tag = " + tag.toString() + " CANCEL!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_CANCELED is 0, so any other result, such as RESULT_OK, is handled.
        if (resultCode != 0) {
            switch (requestCode) {
                case 200:
                    adapter.openCoupon(selectedHouse);
                    break;
                default:
                    break;
            }
        }
    }

}
