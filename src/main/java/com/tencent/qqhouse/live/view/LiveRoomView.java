/*
 * Shows a live room's message list in a pull-to-refresh RecyclerView and pages it over the
 * network. bindData stores the live id and listener, then starts a full load ("0"). Pulling down
 * loads "2", with the largest known id as cursor, and the footer loads "1", with the smallest.
 * Each response reaches onHttpRecvOK, which reads the method from the request's extra info ("0"
 * when absent). It then copies the hot, common and parent lists into fields (storeHostMsg),
 * rebuilds LiveMsgPair items and merges them into comments and commentIds by method
 * (appendComments). Last, refreshList updates the spinner and footer and hands comments to the
 * adapter; empty and failed responses take separate handlers.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.live.adapter.LiveMsgAdapter;
import com.tencent.qqhouse.live.listener.LiveMsgClickListener;
import com.tencent.qqhouse.live.model.info.LiveExtraInfo;
import com.tencent.qqhouse.live.model.info.LiveMsgPair;
import com.tencent.qqhouse.live.model.net.LiveHostMsg;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnFooterLoadingListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnHeaderRefreshListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 直播聊天室列表view
 */
public class LiveRoomView extends LiveBaseView {
    /**
     * 直播聊天室列表view
     */
    private PullToRefreshRecyclerView refreshView;
    /**
     * 适配器
     */
    private LiveMsgAdapter commentAdapter;
    /**
     * 新消息提示view
     */
    private TextView tipsView;

    /**
     * 直播ID
     */
    private String liveId;

    /**
     * 评论的分页参数
     */
    private String cursor;

    /**
     * 本次从服务器获取的普通消息条数
     */
    private int hostMsgCount = 0;

    /**
     * 评论id列表
     */
    private List<String> commentIds = new ArrayList<>();
    /**
     * 热评id列表
     */
    private List<String> hotCommentIds = new ArrayList<>();
    /**
     * 普通评论id列表
     */
    List<String> commonCommentIds = new ArrayList<>();

    /**
     * 评论集合
     */
    private List<LiveMsgPair> comments = new ArrayList<>();
    /**
     * 上一次的热评个数
     */
    private int newCount = 0;

    /**
     * 热评列表
     */
    private List<LiveMsgPair> hotItems = new ArrayList<>();
    /**
     * 普通评论列表
     */
    private List<LiveMsgPair> commonItems = new ArrayList<>();
    /**
     * 热评
     */
    private List<LiveHostMsg.LiveMsgItem> hotMsgs = new ArrayList<>();
    /**
     * 普通消息
     */
    private List<LiveHostMsg.LiveMsgItem> commonMsgs = new ArrayList<>();
    /**
     * 楼中楼的父评论
     */
    private List<LiveHostMsg.LiveMsgItem> parentMsgs = new ArrayList<>();

    public LiveRoomView(Context context) {
        super(context);
    }

    public LiveRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveRoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_live_room, this, true);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.lv_live_room_list_container);
        commentAdapter = new LiveMsgAdapter(refreshView);
        // The adapter is wrapped with header and footer rows enabled, so data indexes differ from
        // adapter positions; scrollToFirst converts with getPositionWithHeader.
        refreshView.setAdapter(new PullToRefreshRecyclerAdapter(commentAdapter, true, true));
        tipsView = (TextView) findViewById(R.id.txt_new_live_comment_tips);
    }

    @Override
    protected void initListener() {
        refreshView.setHeaderRefreshListener(new OnHeaderRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down asks for messages newer than the largest id already held.
                loadComments("2");
            }
        });
        refreshView.setFooterLoadingListener(new OnFooterLoadingListener() {
            @Override
            public void onLoadMore() {
                // Footer load asks for messages older than the smallest id already held; retry
                // repeats the same request, recomputing the cursor from commentIds.
                loadComments("1");
            }

            @Override
            public void onRetry() {
                onLoadMore();
            }
        });
        commentAdapter.setItemLongClickListener(new LiveMsgClickListener() {
            @Override
            public void onItemLongClick(View view, NewsComment comment) {
                if (listener != null) {
                    listener.onReplyClicked(view, comment);
                }
            }
        });
        refreshView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) {
                    listener.onScrolled(recyclerView, dx, dy);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void bindData(LiveExtraInfo info) {
        if (info != null) {
            // The live id comes from getDesc and the listener from getExtra; a null info leaves
            // everything untouched and starts no load.
            liveId = info.getDesc();
            listener = info.getExtra();
            loadComments("0");
        }
    }

    @Override
    public void refreshData() {
        scrollToFirst();
    }

    /**
     * 分页加载评论
     *
     * @param method 加载方式
     */
    public void loadComments(String method) {
        // 上下翻页时用到
        if ("2".equals(method)) {
            // With no ids held, cursor keeps its last value: "" after a full load, or null if no
            // load has run yet.
            if (commentIds.size() != 0) {
                // Ids compare as Strings, by character, so "99" ranks above "100".
                cursor = Collections.max(commentIds);
            }
        } else if ("1".equals(method)) {
            if (commentIds.size() != 0) {
                cursor = Collections.min(commentIds);
            }
        } else {
            // 重新加载，清空已有数据
            method = "0";
            commentIds.clear();
            comments.clear();
            cursor = "";
        }

        // The page size is 20, which is also the threshold refreshList uses to decide whether more
        // pages exist.
        HttpRequest httpRequest = HouseRequestBuilder.buildLiveHostMsgRequest(liveId, cursor, method, String.valueOf(20));
        // This view is the callback, so the result arrives in onHttpRecvOK or onHttpRecvError.
        RequestSender.send(httpRequest, this);
    }

    /**
     * 存储从服务器获取的消息
     *
     * @param msgs     从服务器取到的数据
     * @return 是否有热评或普通消息
     */
    private boolean storeHostMsg(LiveHostMsg msgs){
        if(msgs != null){
            LiveHostMsg.InnerData innerData = msgs.getData();
            hotMsgs.clear();
            hotMsgs.addAll(innerData.getHot());

            commonMsgs.clear();
            commonMsgs.addAll(innerData.getCommon());
            // Only common messages are counted; hot ones never affect the footer's "more"
            // decision.
            hostMsgCount = commonMsgs.size();

            parentMsgs.clear();
            parentMsgs.addAll(innerData.getParent());

            // A response holding only parent messages counts as empty and goes to
            // handleEmptyResult.
            return commonMsgs.size() > 0 || hotMsgs.size() > 0;
        }

        return false;
    }
    /**
     * 追加评论
     *
     * @param method 加载方式
     */
    private void appendComments(String method) {
        // Taken before the clear below, so newCount is the hot count of the previous response; a
        // "2" merge uses it to strip that many leading entries.
        newCount = hotCommentIds.size();
        hotCommentIds.clear();
        commonCommentIds.clear();
        hotItems.clear();
        commonItems.clear();
        //重新填充回复id集合等
        for (LiveHostMsg.LiveMsgItem newsComment : hotMsgs) {
            if (newsComment == null) {
                continue;
            }
            String commentId = newsComment.getCommentid();
            if (TextUtils.isEmpty(commentId)) {
                continue;
            }
            hotCommentIds.add(commentId);
            // 楼中楼
            String parentId = newsComment.getParentid();
            LiveMsgPair pair = new LiveMsgPair(newsComment, null);
            // Each message is paired with the parent whose id equals its parentid; if several
            // parents match, the last one wins; with no match the tail stays null.
            for (LiveHostMsg.LiveMsgItem parentNewsComment : parentMsgs) {
                String parnetCommentid = parentNewsComment.getCommentid();
                if (TextUtils.isEmpty(parnetCommentid)) {
                    continue;
                }
                if (parnetCommentid.equals(parentId)) {
                    // 热门评论 楼中楼
                    pair.setTail(parentNewsComment);
                }
            }
            // Only hot pairs get count 1; common pairs are left as constructed.
            pair.setCount(1);
            hotItems.add(pair);
        }
        for (LiveHostMsg.LiveMsgItem newsComment : commonMsgs) {
            if (newsComment == null) {
                continue;
            }
            String commentId = newsComment.getCommentid();
            if (TextUtils.isEmpty(commentId)) {
                continue;
            }
            commonCommentIds.add(commentId);
            // 楼中楼
            String parentId = newsComment.getParentid();
            LiveMsgPair pair = new LiveMsgPair(newsComment, null);
            for (LiveHostMsg.LiveMsgItem parentNewsComment : parentMsgs) {
                String parnetCommentid = parentNewsComment.getCommentid();
                if (TextUtils.isEmpty(parnetCommentid)) {
                    continue;
                }
                if (parnetCommentid.equals(parentId)) {
                    // 普通评论 楼中楼
                    pair.setTail(parentNewsComment);
                }
            }
            commonItems.add(pair);
        }
        // Example: list [h1,h2,c1,c2] with newCount 2, new hot [h3] and new common [c3]; removing
        // two gives [c1,c2], prepending common gives [c3,c1,c2], and prepending hot gives
        // [h3,c3,c1,c2].
        if ("2".equals(method)) {
            //去掉上次的热评，再把新的热评和普通评论加到前面
            if (commentIds.size() >= newCount) {
                for (int i = 0; i < newCount; i++) {
                    commentIds.remove(0);
                }
            }
            commentIds.addAll(0, commonCommentIds);
            commentIds.addAll(0, hotCommentIds);

            if (comments.size() >= newCount) {
                for (int i = 0; i < newCount; i++) {
                    comments.remove(0);
                }
            }
            comments.addAll(0, commonItems);
            comments.addAll(0, hotItems);
        } else if ("1".equals(method)) {
            // 第二页数据只会叠加普通评论，但是热门评论不会重复
            comments.addAll(commonItems);
            commentIds.addAll(commonCommentIds);
        } else {
            //刷新评论
            commentIds.addAll(hotCommentIds);
            commentIds.addAll(commonCommentIds);

            comments.addAll(hotItems);
            comments.addAll(commonItems);
            // Tells the listener 0 after a full load even though items were just added.
            notifyCommentsEmpty();
        }
    }

    /**
     * 刷新列表
     *
     * @param method 加载方式
     */
    private void refreshList(String method) {
        // The header spinner is stopped for full loads and pull-downs; the footer state is set for
        // full loads and load-more.
        if (method.equals("0")
                || method.equals("2")) {
            refreshView.finishRefresh();
        }
        if (method.equals("1")
                || method.equals("0")) {
            // Example: 12 common messages turns "load more" off; exactly 20 keeps it on, so
            // another page is tried.
            if (hostMsgCount < 20) {
                refreshView.setFootViewAddMore(false);
            } else {
                refreshView.setFootViewAddMore(true);
            }
        }
        // The whole accumulated list is handed over again on every update.
        commentAdapter.setDataList(comments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object responseData) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object requestExtra = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.GET_LIVE_HOST_MSG.equals(tag)) {
            LiveHostMsg newsComments = (LiveHostMsg) responseData;
            String pullFlag = "0";
            if (requestExtra != null) {
                // The method string is whatever the request carried as extra info; without it the
                // response is handled as a full load.
                pullFlag = String.valueOf(requestExtra);
            }
            // 存储从服务器取到的数据，如果数据为空，则单独处理
            if (storeHostMsg(newsComments)) {
                appendComments(pullFlag);
                refreshList(pullFlag);
            } else {
                handleEmptyResult(pullFlag);
            }

        }
    }


    /**
     * 以0回调监听器
     */
    private void notifyCommentsEmpty() {
        if (listener != null) {
            int count = 0;
            listener.onPageLoaded(count);
        }
    }

    /**
     * On an empty result, a pull-down just stops the spinner and keeps the list, and load-more
     * turns the footer off. A full load (or any other flag) shows the list as it stands, which
     * loadComments emptied, and reports 0 to the listener.
     */
    private void handleEmptyResult(String method) {
        if (method.equals("2")) {
            refreshView.finishRefresh();
        } else if (method.equals("1")) {
            refreshView.setFootViewAddMore(false);
        } else {
            refreshView.finishRefresh();
            commentAdapter.setDataList(comments);
            commentAdapter.notifyDataSetChanged();
            notifyCommentsEmpty();
        }
    }

    /**
     * 异常体的处理
     *
     * @param pullFlag 加载方式
     */
    private void handleError(String pullFlag) {
        // A failed load-more updates the footer's load status and a failed pull-down stops the
        // spinner; a failed full load changes no view state.
        if ("1".equals(pullFlag)) {
            refreshView.setLoadStatus(true, true);
        } else if ("2".equals(pullFlag)) {
            refreshView.finishRefresh();
        }
    }

    /**
     * 滚动到首行
     */
    public void scrollToFirst() {
        // Returns quietly if called before initView has created the list and adapter.
        if (refreshView == null || commentAdapter == null) {
            return;
        }
        refreshView.smoothScrollToPosition(commentAdapter.getPositionWithHeader(0));
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String responseErrorStr) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object requestExtra = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.GET_LIVE_HOST_MSG.equals(tag)) {
            String pullFlag = "0";
            if (requestExtra != null) {
                pullFlag = String.valueOf(requestExtra);
            }
            handleError(pullFlag);
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
    }
}
