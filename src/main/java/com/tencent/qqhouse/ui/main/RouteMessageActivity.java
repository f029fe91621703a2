/*
 * Shows a paged list of messages for the current city, with pull-to-refresh and a tap-to-load-more
 * footer. onCreate finds the views and binds listeners, then posts message 1 to show loading and
 * calls loadMessages(false) to request a first page with an empty cursor. A load-more call instead
 * sends the msgid of the last adapter row as the cursor. The HTTP callbacks fill messages or
 * moreMessages and set hasMore, then post a numbered message to the WeakHandler, which swaps the
 * loading view and the list and updates the adapter and footer. Each first page that arrives also
 * sends a read mark for its top row.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.MessageSwitch;
import com.tencent.qqhouse.model.pojo.MessageSwitchList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.MessageSwitchAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.PullRefreshListView.LoadMoreListener;
import com.tencent.qqhouse.ui.view.PullRefreshListView.RefreshListener;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 小编路线界面
 */
public class RouteMessageActivity extends BaseActivity implements OnClickListener{

    // 标题栏
    protected HouseTitleBar titleBar;

    // 空视图容器
    private LinearLayout emptyContainer;
    // 加入群聊
    private Button joinGroupButton;
    // 加载中视图
    private LoadingView loadingView;
    // 消息列表
    private PullRefreshListView messageList;

    // 适配器
    private MessageSwitchAdapter adapter;
    /**
     * Set from the response's getHasmore() before message 2 or 6 is posted, so those handler cases
     * pick the footer status from the latest page.
     */
    private boolean hasMore;
    // 消息集合
    private List<MessageSwitch> messages = new ArrayList<MessageSwitch>();
    // 更多消息列表
    private List<MessageSwitch> moreMessages = new ArrayList<MessageSwitch>();

    /**
     * Read once in loadData; while it is null, loadMessages and markMessageRead send nothing, and
     * the screen stays in the loading state that message 1 set.
     */
    private City city;
    /**
     * Paging cursor sent with every list request: "" for a first page, otherwise the msgid of the
     * last adapter row. If a load-more runs with an empty adapter, it keeps its previous value, or
     * "" if that was null.
     */
    private String lastMsgId;
    // 当前页大小
    protected int pageSize = 20;

    // 消息处理器
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 加载图
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    messageList.setVisibility(View.GONE);
                    break;
                // Ends the pull refresh and replaces the adapter rows with messages. The footer
                // gets (true, true, false) when hasMore is set and all false when it is not.
                case 2:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    messageList.setVisibility(View.VISIBLE);
                    messageList.onRefreshComplete(true);
                    adapter.setData(messages);
                    adapter.notifyDataSetChanged();
                    if (hasMore) {
                        messageList.setFooterStatus(true, true, false);
                    } else {
                        messageList.setFooterStatus(false, false, false);
                    }
                    // The top row is treated as newest and marked read with type "1", the same
                    // type used for the list request; onHttpRecvOK ignores the SET_MSG_READ reply.
                    if (adapter.getCount() > 0) {
                        MessageSwitch newMessage = adapter.getItem(0);
                        if (newMessage != null) {
                            markMessageRead("1", newMessage.getMsgid(), newMessage.getDatetime());
                        }
                    }
                    break;
                case 3:
                    // 无消息(群聊)
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    messageList.setVisibility(View.GONE);
                    break;
                case 4:
                    // 无网络
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    messageList.setVisibility(View.GONE);
                    break;
                case 5:
                    // 无法连接服务器
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    messageList.setVisibility(View.GONE);
                    break;
                case 6:
                    // Appends instead of replacing, so rows from earlier pages stay and the
                    // loading view is left alone.
                    adapter.appendData(moreMessages);
                    adapter.notifyDataSetChanged();
                    if (hasMore) {
                        messageList.setFooterStatus(true, true, false);
                    } else {
                        messageList.setFooterStatus(false, false, false);
                    }
                    break;
                // The same footer flags that onHttpRecvError sets for a failed next page. A
                // cancelled one gets (false, true, false) instead.
                case 7:
                    messageList.setFooterStatus(false, true, true);
                    break;
            }
            return true;
        }
    });


    // ////////////////////////////////////////////////////////
    // 基本界面
    // ////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners, which attaches to the views it finds. loadData
        // runs last so replies find the adapter and views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_message);

        // 初始化控件
        initViews();
        // 绑定监听器
        bindListeners();
        // 加载数据
        loadData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 标题栏
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.message_route_title));
        emptyContainer = (LinearLayout) findViewById(R.id.group_empty_container);
        joinGroupButton = (Button) findViewById(R.id.btn_join_group);

        loadingView = (LoadingView) findViewById(R.id.group_loading_layout);
        loadingView.setEmptyView(emptyContainer);

        // 设置消息列表属性
        messageList = (PullRefreshListView) findViewById(R.id.lv_group_message);
        messageList.setHasHeader(true);
        messageList.setHasFooter(true);
        messageList.setDivider(null);
        messageList.setDividerHeight(0);
        messageList.initHeaderFooter();
        messageList.setAutoLoading(false);

        // The "1" passed here matches the type string sent by loadMessages and by the read mark in
        // handler case 2.
        adapter = new MessageSwitchAdapter(this, "1");
        messageList.setAdapter(adapter);
    }


    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // 标题栏
        titleBar.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        joinGroupButton.setOnClickListener(this);

        // Retry always shows the loading state and restarts from the first page, dropping any
        // cursor.
        loadingView.setRetryButtonClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
                loadMessages(false);
            }
        });

        // 列表
        messageList.setOnItemClickListener(new OnItemClickListener() {
            // Row taps are accepted but do nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Next pages are requested only from this footer click, since auto loading is turned off
        // in initViews.
        messageList.setOnClickFootViewListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages(true);
            }
        });

        messageList.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(false);
            }
        });
    }


    /**
     * 加载数据
     */
    private void loadData(){
        city = DataCache.getCurrentCity();
        handler.sendEmptyMessage(1);
        loadMessages(false);
    }

    /**
     * 获取群消息列表
     *
     * @param isScroll 是否加载更多
     */
    private void loadMessages(boolean isScroll) {
        // Worked example: with 20 rows whose last msgid is "m20", loadMessages(true) sends city
        // id, "1", "20" and "m20". loadMessages(false) sends "" as the cursor.
        if (city != null) {
            if (!isScroll) {
                lastMsgId = "";
            } else {
                if (adapter != null && adapter.getCount() > 0) {
                    MessageSwitch message = adapter.getItem(adapter.getCount() - 1);
                    if (message != null) {
                        lastMsgId = message.getMsgid();
                    }
                }
                if (lastMsgId == null) {
                    lastMsgId = "";
                }
            }

            RequestSender.send(HouseRequestBuilder.buildMessageListRequest(city.getCityid(),
                    "1", pageSize + "", lastMsgId), this);
        }
    }

    /**
     * 阅读消息标志
     *
     * @param msgtype  消息类型
     * @param msgid    消息id
     * @param datetime 时间
     */
    private void markMessageRead(String msgtype, String msgid, String datetime) {
        if (city != null) {
            RequestSender.send(HouseRequestBuilder.buildSetMsgReadRequest(city.getCityid(), msgtype, msgid, datetime), this);
        }
    }


    // ////////////////////////////////////////////////////////
    // 业务操作
    // ////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Opens the group screen and finishes this one, so going back from there does not return
        // here.
        if (joinGroupButton == v) {
            openGroupActivity();
            finish();
        }
    }

    /**
     * 启动群组界面
     */
    private void openGroupActivity() {
        Intent intent = new Intent(this, GroupActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }



    // ////////////////////////////////////////////////////////
    // 生命周期
    // ////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Hides the loading animation before the base class tears the activity down.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        super.onDestroy();
    }


    // ////////////////////////////////////////////////////////
    // HTTP
    // ////////////////////////////////////////////////////////

    @Override
    public void onHttpRecvOK(HttpRequest request, Object response) {
        super.onHttpRecvOK(request, response);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_GROUP_MESSAGE_LIST.equals(tag)) {
            // 获取群消息列表
            MessageSwitchList messageList = (MessageSwitchList) response;
            if (messageList != null && messageList.getData() != null && messageList
                    .getData().length > 0) {
                MessageSwitch[] data = messageList.getData();
                // A refresh replaces rows rather than merging them. A null or empty data array
                // posts 3 even if rows were shown before.
                messages.clear();
                for (MessageSwitch topic : data) {
                    messages.add(topic);
                }
                hasMore = messageList.getHasmore() != 0;
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else if (HttpTag.GET_GROUP_MESSAGE_LIST_MORE.equals(tag)){
            // 获取群消息列表更多
            MessageSwitchList messageList = (MessageSwitchList) response;
            // An empty next page shows the footer's retry, as a failed one does.
            if (messageList != null && messageList.getData() != null && messageList
                    .getData().length > 0) {
                MessageSwitch[] data = messageList.getData();
                moreMessages.clear();
                for (MessageSwitch topic : data) {
                    moreMessages.add(topic);
                }
                hasMore = messageList.getHasmore() != 0;
                handler.sendEmptyMessage(6);
            } else {
                handler.sendEmptyMessage(7);
            }
        } else if (HttpTag.SET_MSG_READ.equals(tag)) {
            // 阅读消息标志
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String msg) {
        super.onHttpRecvError(request, error, msg);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_GROUP_MESSAGE_LIST.equals(tag)) {
            // 获取群消息列表
            if (adapter != null && adapter.getCount() > 0) {
                TipsToast.getInstance().showError(msg);
                messageList.onRefreshComplete(false);
            } else {
                if (HttpCode.ERROR_NO_CONNECT.equals(error)) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        } else if (HttpTag.GET_GROUP_MESSAGE_LIST_MORE.equals(tag)){
            // 获取群消息列表更多
            messageList.setFooterStatus(false, true, true);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag tag = request.getTag();
        // A cancelled first page always shows the server-unreachable state, whether or not rows
        // were shown.
        if (HttpTag.GET_GROUP_MESSAGE_LIST.equals(tag)) {
            // 获取群消息列表
            handler.sendEmptyMessage(5);
        } else if (HttpTag.GET_GROUP_MESSAGE_LIST_MORE.equals(tag)){
            // 获取群消息列表更多
            messageList.setFooterStatus(false, true, false);
        }
    }

    // ////////////////////////////////////////////////////////
    // 其它
    // ////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * overridePendingTransition comes after finish so the exit animation applies to this close.
     * Both the title-bar back button and the system back key use it.
     */
    private void closeActivity() {
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

}
