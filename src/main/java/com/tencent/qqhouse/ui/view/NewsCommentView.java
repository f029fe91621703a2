/*
 * Loads paged comments for a news item over HTTP and shows them in a pull-to-refresh list with a
 * header, a loading or error panel and an empty-comments text. Refresh and load-more requests go
 * out through RequestSender with this view as the HttpCallback. The callbacks store the parsed
 * page in newComments or moreComments, update the paging counters and post a handler message, and
 * handleMessage then changes the views. The loading flag lets only one request run at a time, and
 * each of the three callbacks clears it. comments holds the same entries handed to the adapter and
 * is used for item clicks and for the id of the last comment when asking for the next page.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.managers.localBoradcastManagers.CommentNumberRefreshBroadcastManager;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.model.pojo.NewsCommentData;
import com.tencent.qqhouse.model.pojo.NewsCommentPort;
import com.tencent.qqhouse.model.pojo.NewsDetail;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.adapter.CommentAdapter;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示新闻评论的UI
 */
public class NewsCommentView extends RelativeLayout implements AdapterView.OnItemClickListener, HttpCallback {
    private NewsCommentHeaderView headerView;
    private PullRefreshListView listView;
    private TextView emptyText;
    private CommentAdapter adapter;
    private LoadingView loadingView;
    private String commentId;
    private OnReplyClickListener replyListener;
    private boolean galleryMode;
    private Context context;
    /**
     * Page count taken from the last response's total; getMoreCommentData stops once currentPage
     * exceeds it.
     */
    private int totalPages = 1;

    private List<NewsComment> comments;
    private List<NewsComment> newComments;
    private List<NewsComment> moreComments;
    /**
     * True while a comment request is in flight; a refresh or load-more started meanwhile only
     * resets the list's refresh or footer state.
     */
    private boolean loading;

    /**
     * Stays 0 until a full first page arrives, which blocks load-more; after that it is the number
     * of the next page to fetch.
     */
    private int currentPage;
    /**
     * A page shorter than this is taken as the last one.
     */
    private int pageSize = 20;

    /**
     * @param context context
     * @param attrs   attr
     */
    public NewsCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * @param context context
     * @param mode    为 true 时使用图集评论布局
     */
    public NewsCommentView(Context context, boolean mode) {
        super(context);
        this.context = context;
        this.galleryMode = mode;
        initViews();
        bindListeners();
    }

    private void initViews() {
        if (galleryMode) {
            LayoutInflater.from(context).inflate(R.layout.layout_gallery_news_comment, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_news_comment, this, true);
        }
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        emptyText = (TextView) findViewById(R.id.txt_no_comment);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh_comment);
        headerView = new NewsCommentHeaderView(context);
        // The header takes list position 0, which is why onItemClick subtracts one before indexing
        // comments.
        listView.addHeaderView(headerView, null, false);
        listView.setHasHeader(false);

        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        adapter = new CommentAdapter(context, listView);
        listView.setAdapter(adapter);
        comments = new ArrayList<NewsComment>();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for a silent reload (obj true), so the list stays visible
                // instead of switching to the loading panel.
                Message msg = new Message();
                msg.what = WHAT_REFRESH_LIST;
                msg.obj = true;
                handler.sendMessage(msg);
            }
        });
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                getMoreCommentData();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = WHAT_REFRESH_LIST;
                // Retry asks for a non-silent reload, so WHAT_INFO_NODATA shows the loading panel
                // and clears the list first.
                msg.obj = false;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置评论ID
     * 
     * @param id id
     */
    public void setCommentId(String id) {
        commentId = id;
    }

    /**
     * 从服务器加载评论数据
     */
    public void loadComments(boolean silent) {
        Message msg = new Message();
        msg.what = WHAT_REFRESH_LIST;
        // silent is carried as the message object and unboxed in handleMessage for
        // requestComments.
        msg.obj = silent;
        handler.sendMessage(msg);
    }

    /**
     * 添加一个人评论到列表
     * 
     * @param comment comment
     */
    public void addComment(NewsComment comment) {
        if (comment != null) {
            // The new comment goes to the top, and the adapter is reset to the whole comments
            // list.
            comments.add(0, comment);
            updateList(true, comments);
            setViewVisible(true);

            // With only this one comment there is nothing to page through, so the footer is
            // switched to its no-more state.
            if (comments.size() == 1) {
                handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
            }
        }
    }

    private static final int WHAT_INFO_NODATA = 110;// 显示加载中并清空列表
    private static final int WHAT_INFO_COMPLETE = 111;// 没有评论
    private static final int WHAT_INFO_ERROR = 112;// 连接错误
    private static final int WHAT_INFO_TIMEOUT = 113;// 连接超时
    private static final int WHAT_ON_NEWS_NEW_COMMENT_RECV = 114;// 收到新闻最新评论数据
    private static final int WHAT_ON_NEWS_MORE_COMMENT_RECV = 115;// 收到新闻更多评论数据
    private static final int WHAT_LOAD_MORE_ERROR = 116;// 加载更多出错
    private static final int WHAT_REFRESH_LIST_ERROR = 117;// 结束刷新
    private static final int WHAT_SHOW_NO_MORE = 118;// 已经到达末尾了
    private static final int WHAT_REFRESH_LIST = 119;// 请求刷新列表

    /**
     * Requests and HTTP callbacks change no views directly; they post one of the codes above, and
     * handleMessage applies the matching view change.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {

                case WHAT_REFRESH_LIST:
                    requestComments((Boolean) message.obj);// 发出请求
                    break;

                case WHAT_LOAD_MORE_ERROR:
                    listView.setFooterStatus(true, true, true);
                    break;
                case WHAT_REFRESH_LIST_ERROR:
                    listView.onRefreshComplete(true);
                    break;

                case WHAT_ON_NEWS_NEW_COMMENT_RECV: {
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(0);
                    listView.setVisibility(View.VISIBLE);
                    setViewVisible(true);

                    // comments is replaced rather than appended, because a refresh starts again
                    // from the first page.
                    comments.clear();
                    comments.addAll(newComments);
                    updateList(true, newComments);
                    listView.onRefreshComplete(true);

                    // A short first page means the end: for example, 7 comments with pageSize 20
                    // shows no-more, while exactly 20 enables the footer and sets the next page to
                    // 2.
                    if (newComments.size() != pageSize) {
                        handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
                    } else {
                        listView.setFooterStatus(true, true, false);
                        currentPage = 2;
                    }
                    // Scrolls back to the top after a refresh.
                    listView.setSelection(0);
                    break;
                }
                case WHAT_ON_NEWS_MORE_COMMENT_RECV: {
                    comments.addAll(moreComments);
                    updateList(false, moreComments);
                    // For example, a total of 45 gives totalPages 3; two full pages move
                    // currentPage from 2 to 3, and the following 5-item page is short, so the
                    // footer shows no-more.
                    if (moreComments.size() != pageSize) {
                        handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
                    } else {
                        listView.setFooterStatus(true, true, false);
                        currentPage++;
                    }
                    break;
                }

                case WHAT_INFO_ERROR: {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                }
                case WHAT_INFO_TIMEOUT: {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                }
                case WHAT_INFO_NODATA: {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);

                    listView.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    break;

                }
                case WHAT_INFO_COMPLETE: {
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(0);
                    setViewVisible(false);
                    break;
                }
                case WHAT_SHOW_NO_MORE: {
                    listView.setFooterStatus(true, false, false);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    private void requestComments(boolean silent) {
        if (loading) {
            // A refresh asked for while another request runs is not sent; this message only ends
            // the pull-refresh animation.
            handler.sendEmptyMessage(WHAT_REFRESH_LIST_ERROR);
        } else {
            loading = true;
            if (!silent) {
                handler.sendEmptyMessage(WHAT_INFO_NODATA);
            }
            // The second argument is "0" here and "1" in getMoreCommentData; the callbacks read
            // the request's extra info and handle "0" or null as a refresh and any other value as
            // load-more.
            RequestSender.send(
                    HouseRequestBuilder.buildNewsCommentRequest(commentId, "0", "", pageSize, "0", "0"), NewsCommentView.this);
        }
    }

    protected void getMoreCommentData() {
        if (loading) {
            handler.sendEmptyMessage(WHAT_LOAD_MORE_ERROR);
        } else {
            loading = true;
            // For example, a total of 40 gives totalPages 2; after two full pages currentPage is
            // 3, so the next tap shows no-more without a request. loading is reset here because no
            // callback will arrive.
            if (currentPage == 0 || currentPage > totalPages) {// 没有更多评论了
                handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
                loading = false;
            } else {
                // The id of the last shown comment is sent so the next page starts after it; a
                // null entry sends an empty id.
                NewsComment comment = comments.get(comments.size() - 1);
                String bluId = "";
                if (comment != null) {
                    bluId = comment.getId();
                }
                RequestSender.send(
                        HouseRequestBuilder.buildNewsCommentRequest(commentId, "1", bluId, pageSize, "0", "0"), NewsCommentView.this);
            }
        }

    }

    private void setViewVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置新闻标题
     * 
     * @param detail detail
     */
    public void setTitle(NewsDetail detail) {
        // detail must be non-null; the time text is cut by StringUtils.substringSafe with bounds 5
        // and 16.
        headerView.setTitleText(detail.getTitle());
        headerView.setSourceText(detail.getSource());
        headerView.setTimeText(StringUtils.substringSafe(detail.getTime(), 5, 16));
    }

    /**
     * 设置评论被点击时的监听
     * 
     * @param listener listener
     */
    public void setOnReplyClickListener(OnReplyClickListener listener) {
        replyListener = listener;
    }

    /**
     * 当评论被点击时的接口
     */
    public interface OnReplyClickListener {
        /**
         * 当评论被点击时的接口
         * 
         * @param reply reply
         */
        void onReply(NewsComment reply);
    }

    /**
     * 更新评论列表
     * 
     * @param clean    是否先清空
     * @param comments comments
     */
    private void updateList(boolean clean, List<NewsComment> comments) {
        // A null list leaves the adapter unchanged; clean replaces its data, otherwise the list is
        // appended.
        if (comments != null) {
            if (clean) {
                adapter.setData(comments);
            } else {
                adapter.appendData(comments);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        // Cleared before the tag check, so any finished request, whatever its tag, frees the view
        // for the next one.
        this.loading = false;
        if (HttpTagDispatch.HttpTag.GET_NEWS_COMMENT.equals(tag)) {
            NewsCommentPort port = (NewsCommentPort) result;
            Object extraInfo = request.getExtraInfo();

            // A missing extra info counts as a refresh ("0").
            String isMore = extraInfo != null ? String.valueOf(extraInfo) : "0";
            if (isMore.equals("0")) {
                if (port != null && port.getData() != null) {
                    NewsCommentData data = port.getData();
                    List<NewsComment> list = port.getData().getComments();
                    if (list != null && list.size() > 0) {
                        newComments = new ArrayList<NewsComment>();
                        newComments.addAll(list);
                        // Rounds up: a total of 45 with pageSize 20 gives 2 with remainder 5, so 3
                        // pages; a total of 40 gives exactly 2.
                        totalPages = data.getTotal() / pageSize;
                        if ((data.getTotal() % pageSize) != 0) {
                            totalPages++;
                        }
                        // Only a refresh broadcasts the total count; load-more responses just
                        // update totalPages.
                        CommentNumberRefreshBroadcastManager.getInstance().sendCommentCount(data.getTotal());
                        handler.sendEmptyMessage(WHAT_ON_NEWS_NEW_COMMENT_RECV);
                    } else {
                        // An empty first page switches to the empty-comments text.
                        handler.sendEmptyMessage(WHAT_INFO_COMPLETE);
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_INFO_COMPLETE);
                }
            } else {
                if (port != null && port.getData() != null) {
                    NewsCommentData data = port.getData();
                    List<NewsComment> list = port.getData().getComments();
                    if (list != null && list.size() > 0) {
                        moreComments = new ArrayList<NewsComment>();
                        moreComments.addAll(list);
                        totalPages = data.getTotal() / pageSize;
                        if ((data.getTotal() % pageSize) != 0) {
                            totalPages++;
                        }
                        handler.sendEmptyMessage(WHAT_ON_NEWS_MORE_COMMENT_RECV);
                    } else {
                        // An empty further page just marks the end of the list.
                        handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_SHOW_NO_MORE);
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String errorMsg) {
        this.loading = false;
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_NEWS_COMMENT.equals(tag)) {
            Object extraInfo = request.getExtraInfo();
            String isMore = extraInfo != null ? String.valueOf(extraInfo) : "0";
            if (isMore.equals("0")) {
                // If rows are already shown, the failed refresh keeps them and only ends the
                // refresh animation; otherwise the error panel replaces the list.
                if (adapter.getCount() > 0) {
                    handler.sendEmptyMessage(WHAT_REFRESH_LIST_ERROR);
                } else {
                    if (HttpCode.ERROR_NO_CONNECT.equals(error)) {
                        handler.sendEmptyMessage(WHAT_INFO_ERROR);
                    } else {
                        // Any error other than no-connection is shown as a timeout.
                        handler.sendEmptyMessage(WHAT_INFO_TIMEOUT);
                    }
                }
            } else {
                handler.sendEmptyMessage(WHAT_LOAD_MORE_ERROR);
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        this.loading = false;
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_NEWS_COMMENT.equals(tag)) {
            Object extraInfo = request.getExtraInfo();
            String isMore = extraInfo != null ? String.valueOf(extraInfo) : "0";
            if (isMore.equals("0")) {
                if (adapter.getCount() > 0) {
                    handler.sendEmptyMessage(WHAT_REFRESH_LIST_ERROR);
                } else {
                    // A cancelled first load with nothing shown uses the timeout panel.
                    handler.sendEmptyMessage(WHAT_INFO_TIMEOUT);
                }
            } else {
                handler.sendEmptyMessage(WHAT_LOAD_MORE_ERROR);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header row; clicks on the header, or beyond the comments, give an
        // out-of-range index and are ignored.
        position = position - 1;
        if (position >= 0 && position < comments.size()) {
            NewsComment comment = comments.get(position);
            if (replyListener != null) {
                replyListener.onReply(comment);
            }
        }
    }
}
