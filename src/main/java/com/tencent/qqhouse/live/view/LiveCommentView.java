/*
 * Comment page of a live detail screen: a pull-to-refresh list in reversed layout, with the newest
 * comment at index 0 of comments and at the bottom of the screen. bindData sets the live id and
 * listener and starts a reload; the footer loads older pages, loadNewComments fetches newer ones,
 * and addComment inserts a posted comment locally. Every request passes a refresh type of "0", "1"
 * or "2", and onHttpRecvOK reads it back from the request's extra info to decide whether to
 * replace, append or prepend, after which updateView sets the footer status and scroll position. A
 * scroll listener drives LiveCommentFootTips, whose click scrolls back to the newest comment.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.adapter.CommentListAdapter;
import com.tencent.qqhouse.live.model.info.LiveExtraInfo;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.model.pojo.NewsCommentPort;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.OnFooterLoadingListener;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LiveCommentView extends LiveBaseView {

    private static final String LOG_TAG = LiveCommentView.class.getSimpleName();
    /**
     * Page size for reload and older-page requests; a page shorter than this ends paging.
     */
    private final int pageSize = 20;
    private String liveId;
    /**
     * Newest first: index 0 is the latest comment, and the last index is the oldest loaded.
     */
    private List<NewsComment> comments = new ArrayList<>();
    private PullToRefreshRecyclerView commentList;
    private LiveCommentFootTips footTips;

    private CommentListAdapter commentAdapter;

    public LiveCommentView(Context context) {
        this(context, null);
    }

    public LiveCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_live_comment, this, true);
        commentList = (PullToRefreshRecyclerView) findViewById(R.id.lv_live_comment_list_container);
        ((LinearLayoutManager) commentList.getLayoutManager()).setStackFromEnd(true);
        ((LinearLayoutManager) commentList.getLayoutManager()).setReverseLayout(true);
        commentAdapter = new CommentListAdapter(commentList);
        commentList.setAdapter(new PullToRefreshRecyclerAdapter(commentAdapter, false, true));
        footTips = (LiveCommentFootTips) findViewById(R.id.live_comment_page_foot_tips);
    }

    @Override
    protected void initListener() {
        commentList.setFooterLoadingListener(new OnFooterLoadingListener() {
            @Override
            public void onLoadMore() {
                // The footer asks for the next older page.
                requestComments("1");
            }

            @Override
            public void onRetry() {
                onLoadMore();
            }
        });
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) {
                    // Scroll events are forwarded to the listener before the tip logic runs.
                    listener.onScrolled(recyclerView, dx, dy);
                }
                if (commentList.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) commentList.getLayoutManager();
                    // Once the first visible row is past the fifth comment from the bottom and no
                    // tip is showing, the back-to-bottom prompt appears.
                    if (manager.findFirstVisibleItemPosition() > commentAdapter.getPositionWithHeader(4) && footTips.getCurState() == -1) {
                        footTips.setState(1);
                    }
                    // Back at the newest comment, only the back-to-bottom prompt is hidden; a
                    // state 0 notice is left to hide itself.
                    if (manager.findFirstVisibleItemPosition() == commentAdapter.getPositionWithHeader(0) && footTips.getCurState() == 1) {
                        footTips.hide();
                    }
                }
            }
        });

        commentAdapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<NewsComment>() {
            @Override
            public void onItemClick(View view, NewsComment item, int position, int viewType) {
                if (listener != null) {
                    if (item != null) {
                        String uin = item.getUin();
                        // Taps on the user's own comments are ignored; a null item is still passed
                        // to onReplyClicked.
                        if (isSelf(uin)) {
                            return;
                        }
                    }
                    listener.onReplyClicked(view, item);
                }
            }
        });
        footTips.setScrollToBottomListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "livedetail_newcomment_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto
                        .USER));
                commentList.smoothScrollToPosition(commentAdapter.getPositionWithHeader(0));
            }
        });

    }

    @Override
    public void bindData(LiveExtraInfo data) {
        if (data != null) {
            // The live id comes from the name field and the listener from the extra field; null
            // data binds nothing and sends no request.
            liveId = data.getName();
            listener = data.getExtra();
            requestComments("0");
        }
    }

    @Override
    public void refreshData() {
        scrollToBottom();
    }

    public void scrollToBottom() {
        // Scrolls only when more than one comment is loaded.
        if (commentList != null && comments != null && comments.size() > 1) {
            commentList.smoothScrollToPosition(commentAdapter.getPositionWithHeader(0));
        }
    }

    private boolean isSelf(String uin) {
        // A comment counts as the user's own only when both the cached account and the uin are
        // non-empty and equal; with no cached user it never does.
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            String userId = userInfo.getAccount();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uin)) {
                if (userId.equals(uin)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadNewComments(int count) {
        // With comments loaded, the newest id is the cursor for a type "2" request of count
        // comments, not pageSize; with none loaded, a full reload is done instead.
        if (comments.size() > 0) {
            NewsComment comment = comments.get(0);
            if (comment != null && !TextUtils.isEmpty(liveId)) {
                String lastId = comment.getId();
                RequestSender.send(HouseRequestBuilder.buildNewsCommentRequest(liveId, "2", lastId, count, "0", "1"), this);
            }
        } else {
            requestComments("0");
        }
    }

    // refreshType: "0" reload, "1" load older comments, "2" load newer comments
    private void requestComments(String refreshType) {
        // An empty type throws; an empty liveId, as before bindData, makes the call send nothing.
        if (TextUtils.isEmpty(refreshType)) {
            throw new RuntimeException(LOG_TAG + " # reqCommentList parameter must not be NULL...");
        }
        if (!TextUtils.isEmpty(liveId)) {
            String lastId = "";
            if (refreshType.equals("0")) {
                // A reload empties the local list at once, but the adapter is not notified until
                // updateView runs on the response.
                comments.clear();
            } else if (refreshType.equals("1")) {
                int size = comments.size();
                // The oldest loaded comment's id is the cursor for the next older page; an empty
                // list or a null last entry sends an empty cursor.
                lastId = size > 0 ? (comments.get(size - 1) == null ? "" : comments.get(size - 1).getId()) : "";
            }
            RequestSender.send(HouseRequestBuilder.buildNewsCommentRequest(liveId, refreshType, lastId, pageSize, "0", "1"), this);
        }
    }

    public void addComment(NewsComment newsComment) {
        // A posted comment goes to index 0, the newest slot, and the list scrolls to it without a
        // server round trip.
        comments.add(0, newsComment);
        commentAdapter.setDataList(comments);
        commentAdapter.notifyDataSetChanged();
        commentList.scrollToPosition(commentAdapter.getPositionWithHeader(0));
    }

    private void updateView(String type, boolean hasMore, boolean hasError) {
        commentAdapter.setDataList(comments);
        // Type "0" sets the footer status and scrolls to the newest comment, "1" only sets the
        // footer status, and "2" only scrolls; any other type does neither, but the adapter is
        // still notified.
        switch (type) {
            case "0":
                commentList.setLoadStatus(hasMore, hasError);
                commentList.scrollToPosition(commentAdapter.getPositionWithHeader(0));
                break;
            case "1":
                commentList.setLoadStatus(hasMore, hasError);
                break;
            case "2":
                commentList.scrollToPosition(commentAdapter.getPositionWithHeader(0));
                break;
        }
        commentAdapter.notifyDataSetChanged();
    }

    private void notifyDataLoaded() {
        if (listener != null) {
            listener.onPageLoaded(1);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        if (HttpTagDispatch.HttpTag.GET_NEWS_COMMENT.equals(request.getTag())) {
            NewsCommentPort port = (NewsCommentPort) data;
            String refreshType = (String) request.getExtraInfo();
            boolean hasMore = true;
            if (port != null) {
                List<NewsComment> appendComments = port.getData().getComments();
                // hasMore turns false when a reload or an older page comes back short, for example
                // 12 comments against a page size of 20.
                if ("0".equals(refreshType)) {
                    comments.clear();
                    comments.addAll(appendComments);
                    // Only a reload reports to the listener through notifyDataLoaded.
                    notifyDataLoaded();
                    if (appendComments.size() < pageSize) {
                        hasMore = false;
                    }
                } else if ("1".equals(refreshType)) {
                    comments.addAll(appendComments);
                    if (appendComments.size() < pageSize) {
                        hasMore = false;
                    }
                } else if ("2".equals(refreshType)) {
                    // Newer comments are prepended so index 0 stays the newest; hasMore stays
                    // true, but updateView ignores it for type "2".
                    comments.addAll(0, appendComments);
                }
            }
            // A null body still runs updateView, with the current list and hasMore true.
            updateView(refreshType, hasMore, false);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode result, String errMsg) {
        if (HttpTagDispatch.HttpTag.GET_NEWS_COMMENT.equals(request.getTag())) {
            String refreshType = (String) request.getExtraInfo();
            // Errors keep the list and report hasMore and hasError as true so the footer can
            // retry; for type "2" this only scrolls.
            updateView(refreshType, true, true);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation takes the same path as an error.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }

}
