/*
 * Shows the current city's live broadcasts in a pull-to-refresh list with three titled sections
 * (current, upcoming and replay), and pages more replays in from the footer. loadData and the
 * header, footer and retry listeners all call requestLiveList, which sends a request for 20 items
 * with this activity as the callback. onHttpRecvOK and onHttpRecvError turn each answer into a
 * message code for the WeakHandler, which is where the adapter's list is set or extended and the
 * loading view changes. The refreshing flag and the shared liveItems buffer link the request side
 * to the response side. The activity is registered with EventBus from initListeners until
 * onDestroy, so comment-count events can update rows already shown.
 */
package com.tencent.qqhouse.live.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.adapter.NewsListAdapter;
import com.tencent.qqhouse.live.event.LiveCommentEvent;
import com.tencent.qqhouse.live.manager.LiveManager;
import com.tencent.qqhouse.live.model.info.LiveItem;
import com.tencent.qqhouse.live.model.net.LiveList;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnFooterLoadingListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnHeaderRefreshListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveListActivity extends BaseActivity {
    private HouseTitleBar titleBar;
    private PullToRefreshRecyclerView recyclerView;
    private LoadingView loadingView;
    private City city;
    private NewsListAdapter adapter;
    /**
     * Reused buffer: each successful response clears it and fills it before posting a message, and
     * the handler then sets it on the adapter or appends it.
     */
    private List<LiveItem> liveItems = new ArrayList<>();
    /**
     * Counts only replay items received so far, not all rows shown; it is what caps paging at 100.
     */
    private int loadedCount = 0;
    /**
     * True from the start of a refresh request until its response or error arrives; while it is
     * set, footer load-more requests are dropped.
     */
    private boolean refreshing;
    /**
     * Message codes: 100 shows the loading view, 101 replaces the list after a refresh, 102
     * appends a page, 103 and 104 show the no-connection and timeout errors, and 105 handles a
     * response with no body. arg1 carries the number of replay items in the response.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case 101:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    recyclerView.finishRefresh();
                    adapter.setDataList(liveItems);
                    adapter.notifyDataSetChanged();
                    loadedCount = message.arg1;
                    // A refresh that returns fewer than 20 replays, for example 12, has no next
                    // page, so the footer stops offering more.
                    if (loadedCount < 20) {
                        recyclerView.setFootViewAddMore(false);
                    } else {
                        recyclerView.setFootViewAddMore(true);
                    }
                    break;
                case 102:
                    adapter.addDataList(liveItems);
                    adapter.notifyDataSetChanged();
                    loadedCount += message.arg1;
                    // Paging stops on a short page or once 100 replays are loaded: after a full
                    // first page of 20, four more full pages bring loadedCount to 100 and the
                    // footer is turned off.
                    if (message.arg1 < 20 || loadedCount >= 100) {
                        recyclerView.setFootViewAddMore(false);
                    } else {
                        recyclerView.setFootViewAddMore(true);
                    }

                    break;
                case 103:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case 104:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case 105:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        initView();
        initListeners();
        loadData();
    }

    private void initView() {
        titleBar = (HouseTitleBar) this.findViewById(R.id.activity_live_list_title_bar);
        titleBar.setTitleTextResource(R.string.live_title);
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.activity_live_list_container);
        adapter = new NewsListAdapter(recyclerView);
        recyclerView.setAdapter(new PullToRefreshRecyclerAdapter(adapter, true, true));
        loadingView = (LoadingView) findViewById(R.id.activity_live_list_loading_layout);
        // Shows the loading view before loadData sends the first request.
        handler.sendEmptyMessage(100);
    }

    private void initListeners() {
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        recyclerView.setHeaderRefreshListener(new OnHeaderRefreshListener() {
            @Override
            public void onRefresh() {
                requestLiveList(true);
            }
        });

        recyclerView.setFooterLoadingListener(new OnFooterLoadingListener() {
            @Override
            public void onLoadMore() {
                requestLiveList(false);
            }

            @Override
            public void onRetry() {
                // A failed footer load is retried with the same load-more request.
                onLoadMore();
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view again and repeats a full refresh.
                handler.sendEmptyMessage(100);
                requestLiveList(true);
            }
        });
        adapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<LiveItem>() {
            @Override
            public void onItemClick(View view, LiveItem liveItem, int position, int viewType) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "livelist_live_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                CommonUtil.openNewsDetail(LiveListActivity.this, liveItem.getNews());
            }
        });
    }

    private void loadData() {
        // The city is read once here; if it is null, requestLiveList never sends anything and the
        // loading view stays up.
        city = CityManager.getInstance().getCurrentCity();
        LiveManager.getInstance().init();
        requestLiveList(true);
    }

    private void requestLiveList(boolean isRefresh) {
        if (city != null) {
            if (isRefresh) {
                refreshing = true;
            } else {
                // Load-more requests that arrive while a refresh is pending are ignored; refresh
                // requests are never blocked.
                if (refreshing) {
                    return;
                }
            }
            // A refresh starts from "0"; load-more uses the rose id of the last item in the
            // adapter as the paging cursor.
            String roseId = isRefresh ? "0" : adapter.getDataList().get(adapter.getDataList().size() - 1).getNews().getLiveinfo().getRoseid();
            RequestSender.send(HouseRequestBuilder.buildLiveListRequest(city.getCityid(), roseId, 20), this);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        if (HttpTagDispatch.HttpTag.GET_LIVE_LIST.equals(request.getTag())) {
            LiveList list = (LiveList) data;
            if (list != null) {
                liveItems.clear();
                // An extra info of "0" marks the response to a refresh; any other value marks a
                // load-more page.
                if ("0".equals((String) request.getExtraInfo())) {
                    refreshing = false;
                    // On refresh all three sections are rebuilt with their title rows, in the
                    // order current, upcoming, replay.
                    buildLiveItems(list.getData().getLive_current(), liveItems, "火热直播中", true);
                    buildLiveItems(list.getData().getLive_comming(), liveItems, "直播预告", true);
                    buildLiveItems(list.getData().getLive_history(), liveItems, "精彩回放", true);
                    Message message = Message.obtain();
                    message.what = 101;
                    // Only the replay count goes in arg1, since only replays are paged.
                    message.arg1 = list.getData().getLive_history().size();
                    handler.sendMessage(message);
                } else {
                    // Load-more pages carry only replays and are built without a title row, so
                    // they continue the existing replay section.
                    buildLiveItems(list.getData().getLive_history(), liveItems, "精彩回放", false);
                    Message message = Message.obtain();
                    message.what = 102;
                    message.arg1 = list.getData().getLive_history().size();
                    handler.sendMessage(message);
                }
            } else {
                if ("0".equals((String) request.getExtraInfo())) {
                    refreshing = false;
                }
                // A null body clears refreshing only for a refresh, and shows loading state 1 in
                // both cases; the rows already shown are left as they are.
                handler.sendEmptyMessage(105);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode result, String errMsg) {
        super.onHttpRecvError(request, result, errMsg);
        if (HttpTagDispatch.HttpTag.GET_LIVE_LIST.equals(request.getTag())) {
            // A failed refresh shows a full-screen error: code 103 for no connection, and 104 for
            // any other result, including cancellation.
            if ("0".equals((String) request.getExtraInfo())) {
                refreshing = false;
                if (HttpCode.ERROR_NO_CONNECT.equals(result)) {
                    handler.sendEmptyMessage(103);
                } else {
                    handler.sendEmptyMessage(104);
                }
            } else {
                // A failed load-more leaves the list as it is and passes true, true to
                // setLoadStatus, the same pair LiveCommentView passes as hasMore and hasError, so
                // the footer keeps its retry path.
                recyclerView.setLoadStatus(true, true);
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation is handled as an error with SYSTEM_CANCELLED, so a cancelled refresh also
        // clears refreshing.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }

    private void exit() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initListeners.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Only the first item of a section carries the section title.
    private void buildLiveItems(List<NewsData> datas, List<LiveItem> result, String title, boolean first) {
        // Type 1 rows store the section title in their url field. With first set to false every
        // item is type 2, and an empty section adds no rows, not even its title.
        boolean isFirst = true;
        for (NewsData data : datas) {
            LiveItem item = new LiveItem();
            if (first && isFirst) {
                isFirst = false;
                item.setType(1);
                item.setUrl(title);
            } else {
                item.setType(2);
            }
            item.setNews(data);
            result.add(item);
        }
    }

    /**
     * Runs on the main thread because it notifies the adapter. Only the first item whose rose id
     * matches the event is updated, and its index is shifted by the header before notifying.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentNumber(LiveCommentEvent event) {
        for (LiveItem item : adapter.getDataList()) {
            if (item.getNews().getLiveinfo().getRoseid().equals(event.roseId)) {
                item.getNews().setCommentcount(event.commentCount);
                adapter.notifyItemChanged(adapter.getPositionWithHeader(adapter.getDataList().indexOf(item)));
                break;
            }
        }
    }
}
