/*
 * Shows a paged, pull-to-refresh list of house messages for the current city and tracks which
 * messages the user has opened. List requests and single-message read requests go out through
 * RequestSender with this activity as the callback, and onHttpRecvOK and onHttpRecvError sort
 * replies by request tag. List replies replace or extend the shared messages list and set the
 * screen state by posting codes to the handler, which alone swaps the loading view and the list.
 * Read replies update readStatusMap, which initData loads from DataCache for the logged-in account
 * and saveAndExit writes back.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.HouseMessageMap;
import com.tencent.qqhouse.model.pojo.SetStatusResponse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseMessageAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class HouseMessageActivity extends BaseActivity {
    /**
     * Message codes for the handler below; each code maps to one display state of loadingView and
     * listView.
     */
    private final int WHAT_NET_LOADING = 1;
    private final int WHAT_UI_DATA_SUCCESS = 2;
    private final int WHAT_UI_NO_DATA = 3;
    private final int WHAT_UI_NET_ERROR = 4;
    private final int WHAT_UI_LOADING_TIMEOUT = 5;
    protected HouseTitleBar titleBar;
    private LoadingView loadingView;
    private PullRefreshListView listView;
    private HouseMessageAdapter adapter;
    /**
     * Rows gathered across pages; cleared only when a reply reports page 1, and handed to the
     * adapter on each successful load.
     */
    private List<HouseMessage.HouseMessageItemInfo> messages = new ArrayList<HouseMessage.HouseMessageItemInfo>();
    private City city;
    /**
     * Id of the most recently clicked message; used as the key when a read reply cannot be matched
     * to its own request.
     */
    private String selectedMessageId = "";
    /**
     * Message id to status string, kept per account; assigned in initData.
     */
    private Map<String, String> readStatusMap;
    /**
     * Keyed by object identity, so each read reply finds the id that was current when its own
     * request was built, even if another message was clicked in between.
     */
    private Map<HttpRequest, String> pendingReadIds = new IdentityHashMap<HttpRequest, String>();
    /**
     * 1-based page of the last list request; raised by load-more, reset to 1 by refresh and retry,
     * and stepped back when a later page fails or comes back empty.
     */
    private int page = 1;
    private int pageSize = 20;
    private LinearLayout emptyContainer;
    private Button searchButton;
    /**
     * Every screen state change goes through this one callback by message code; returning true
     * marks the message as consumed.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NET_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                case WHAT_UI_DATA_SUCCESS:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    listView.setVisibility(View.VISIBLE);
                    listView.onRefreshComplete(true);
                    adapter.setData(messages);
                    adapter.notifyDataSetChanged();
                    break;
                case WHAT_UI_NO_DATA:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    listView.setVisibility(View.GONE);
                    break;
                case WHAT_UI_NET_ERROR:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case WHAT_UI_LOADING_TIMEOUT:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initListeners, which attaches to those views and the adapter,
        // and initData runs last because it starts the first request whose reply uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_message);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.message_house_title));
        emptyContainer = (LinearLayout) findViewById(R.id.house_empty_container);
        searchButton = (Button) findViewById(R.id.btn_search_house);
        loadingView = (LoadingView) findViewById(R.id.house_loading_layout);
        loadingView.setEmptyView(emptyContainer);
        listView = (PullRefreshListView) findViewById(R.id.lv_house_message);
        listView.setHasHeader(true);
        listView.setHasFooter(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.initHeaderFooter();

        listView.setAutoLoading(false);
        adapter = new HouseMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndExit();
            }
        });
        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh always refetches from page 1, and the reply then clears the old
                // rows.
                page = 1;
                requestMessageList();
            }
        });
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request; a failure or an empty reply steps it back, so the
                // same page is asked for next time.
                page++;
                requestMessageList();
            }
        });
        adapter.setReadListener(new HouseMessageAdapter.MessageReadListener() {
            @Override
            public void onHouseClicked(String id) {
                // Blank ids are ignored, so no read request is sent for them.
                if (!TextUtils.isEmpty(id)) {
                    selectedMessageId = id;
                    requestMarkRead();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves through finish() directly rather than saveAndExit, so read status is not
                // written to DataCache on this path.
                openNewHouseActivity();
                finish();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the loading state again and restarts from page 1.
                handler.sendEmptyMessage(WHAT_NET_LOADING);
                page = 1;
                requestMessageList();
            }
        });
    }

    private void initData() {
        city = DataCache.getCurrentCity();
        handler.sendEmptyMessage(WHAT_NET_LOADING);
        requestMessageList();
        // With no logged-in user, or no saved data for the account, read status starts as an empty
        // map.
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            HouseMessageMap houseMessageMap = DataCache.getHouseMessageMap(UserInfoCache.getInstance().getUserInfo().getAccount());
            if (houseMessageMap == null) {
                readStatusMap = new HashMap<String, String>();
            } else {
                readStatusMap = houseMessageMap.getHouseMessageMap();
            }
        } else {
            readStatusMap = new HashMap<String, String>();
        }
    }

    private void requestMessageList() {
        // With no current city nothing is sent, and no reply callback follows.
        if (city != null) {
            // Page and size go out as decimal strings: page 3 with pageSize 20 sends "3" and "20".
            HttpRequest request = HouseRequestBuilder.buildHouseMessageListNewRequest(city.getCityid(),
                    "2", page + "", pageSize + "");
            RequestSender.send(request, this);
        }
    }

    private void requestMarkRead() {
        HttpRequest request = HouseRequestBuilder.buildSetSingleMsgReadRequest(selectedMessageId);
        // Recorded before sending so that takeReadId can match the reply back to this id.
        pendingReadIds.put(request, selectedMessageId);
        RequestSender.send(request, this);
    }

    private String takeReadId(HttpRequest request) {
        // Removing the entry keeps the map from growing; if the request is not found, the current
        // selection is used instead.
        String id = pendingReadIds.remove(request);
        return id != null ? id : selectedMessageId;
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_HOUSE_MESSAGE_LIST_NEW.equals(tag)) {//消息列表
            HouseMessage response = (HouseMessage) data;
            if (response != null && response.getData() != null && response.getData().getList() != null) {
                int count = response.getData().getList().size();
                int page2 = response.getData().getPage();
                int total = response.getData().getTotal();
                List<HouseMessage.HouseMessageItemInfo> tempList = response.getData().getList();
                boolean hasNextPage = false;
                // More pages exist while the rows covered so far are fewer than total: pageSize
                // 20, page 2 and total 45 give 40 < 45, so the footer offers more; total 40 gives
                // 40 < 40, which is false.
                if (pageSize * page2 < total) {
                    hasNextPage = true;
                }
                // The page reported by the server, not this.page, decides whether the list is
                // replaced.
                if (page2 == 1) {
                    messages.clear();
                }
                if (count > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        HouseMessage.HouseMessageItemInfo item = tempList.get(i);
                        if (item != null) {
                            String id = item.getId();
                            // An item gets click_status 1 only when its id is in readStatusMap and
                            // the server marks it with read == 1.
                            if (readStatusMap.containsKey(id)) {
                                if (item.getRead() == 1) {
                                    item.setClick_status(1);
                                }
                            }
                            messages.add(item);
                        }
                    }

                    if (hasNextPage) {
                        listView.setFooterStatus(true, true, false);
                    } else {
                        listView.setFooterStatus(false, false, false);
                    }
                    handler.sendEmptyMessage(WHAT_UI_DATA_SUCCESS);
                } else if (count == 0 && page2 > 1) {
                    this.page--;
                    listView.setFooterStatus(false, true, true);
                } else if (count == 0 && page2 == 1) {
                    handler.sendEmptyMessage(WHAT_UI_NO_DATA);
                }
            } else {
                // With no usable body, the local page counter decides between the no-data screen
                // and rolling back a load-more.
                if (page == 1) {
                    handler.sendEmptyMessage(WHAT_UI_NO_DATA);
                } else {
                    this.page--;
                    listView.setFooterStatus(false, true, true);
                }
            }
        } else if (HttpTagDispatch.HttpTag.SET_SINGLE_MSG_READ.equals(tag)) {//设置已读
            SetStatusResponse response = (SetStatusResponse) data;
            String messageId = takeReadId(request);
            if (response != null && response.getData() != null) {
                // Any status other than "0" stores the id with "0", and status "0" removes the id;
                // a null response or null data also stores "0".
                if (!response.getData().getStatus().equals("0")) {
                    readStatusMap.put(messageId, "0");
                } else {
                    if (readStatusMap.containsKey(messageId)) {
                        readStatusMap.remove(messageId);
                    }
                }
            } else {
                readStatusMap.put(messageId, "0");
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_HOUSE_MESSAGE_LIST_NEW.equals(tag)) {
            // A first-page failure replaces the screen: no connection shows the network error and
            // every other code shows the timeout error. Later pages only roll back the counter and
            // the footer.
            if (page == 1) {
                if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                    handler.sendEmptyMessage(WHAT_UI_NET_ERROR);
                } else {
                    handler.sendEmptyMessage(WHAT_UI_LOADING_TIMEOUT);
                }
            } else {
                this.page--;
                listView.setFooterStatus(false, true, true);
            }
        } else if (HttpTagDispatch.HttpTag.SET_SINGLE_MSG_READ.equals(tag)) {
            // A failed read request stores the id with "0", the same as a reply with a non-zero
            // status.
            readStatusMap.put(takeReadId(request), "0");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    @Override
    public void onBackPressed() {
        // Hardware back also saves read status before closing.
        saveAndExit();
    }

    private void saveAndExit() {
        // Saved only for a logged-in user, under that account, with a new HouseMessageMap wrapping
        // the current map.
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            HouseMessageMap houseMessageMap = new HouseMessageMap();
            houseMessageMap.setHouseMessageMap(readStatusMap);
            DataCache.saveHouseMessageMap(UserInfoCache.getInstance().getUserInfo().getAccount(), houseMessageMap);
        }
        finish();
    }

    private void openNewHouseActivity() {
        Intent intent = new Intent(this, NewHouseActivity.class);
        intent.putExtra("title_mode", "new_house");
        startActivity(intent);
    }
}
