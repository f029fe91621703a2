/*
 * Shows one news article and its comments as the two pages of a swipeable pager, and lets the user
 * share the article or post comments and replies. The article record comes from the launching
 * intent: its id drives the detail request, and its comment id drives both the comment list and
 * posting. Network callbacks store results and post message codes to the handler, which switches
 * the loading view, the wait dialog, the toasts and the comment count. Posting may pass through
 * two child screens, first login when no user is cached and then the compose screen, and the
 * compose result sends the request. A successful post is inserted into the comment list locally,
 * and the new count is broadcast through the comment-count manager.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CommentNumberRefreshBroadcastManager;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.NewsDetail;
import com.tencent.qqhouse.model.pojo.PostComment;
import com.tencent.qqhouse.model.pojo.PostCommentCallBack;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewsDetailPagerAdapter;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.NewsCommentView;
import com.tencent.qqhouse.ui.view.NewsDetailView;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.ViewPagerEx;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {
    /**
     * Message ids for the handler and request codes for startActivityForResult share one numeric
     * range, so every value here is distinct and a request code can never be mistaken for a
     * message id.
     */
    private static final int HANDLER_NEWS_DETAIL_LOADING = 101;
    private static final int HANDLER_NEWS_DETAIL_EMPTY = 102;
    private static final int HANDLER_NEWS_DETAIL_NO_CONNECT = 103;
    private static final int HANDLER_NEWS_DETAIL_NET_TIMEOUT = 104;
    private static final int HANDLER_NEWS_DETAIL_SUCCESSFUL = 105;
    private static final int LOGIN_ACTIVITY_REQUEST_CODE = 106;
    private static final int HANDLER_POST_COMMENT_SHOW_TOAST_SUCCEED = 107;
    private static final int HANDLER_POST_COMMENT_SHOW_TOAST_ERROR = 108;
    private static final int COMMENT_ACTIVITY_REQUEST_CODE = 109;
    private static final int REPLY_COMMENT_ACTIVITY_REQUEST_CODE = 110;
    private static final int HANDLER_POST_COMMENT_SHOW_DIALOG = 1001;
    private static final int HANDLER_POST_COMMENT_DISMISS_DIALOG = 1002;

    private LoadingView loadingView;
    private Button backButton;
    private TextView titleView;
    private Button shareButton;
    private TextView sendCommentView;
    private RelativeLayout commentLayout;
    private TextView commentCountView;
    private Button detailButton;
    private ViewPagerEx viewPager;
    private NewsDetailPagerAdapter pagerAdapter;
    private NewsDetailView newsView;
    private NewsCommentView commentView;
    private ShareDialog shareDialog;
    private LoadingDialog waitDialog;
    private CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver commentCountReceiver;

    private NewsDetail newsDetail;
    private NewsData newsData;
    /**
     * Comment being replied to, set on a reply tap; addLocalComment reads it again when the reply
     * succeeds to fill in the quoted content and nick.
     */
    private NewsComment replyToComment;
    /**
     * Data from the last successful post or reply response, written in onHttpRecvOK and read by
     * addLocalComment.
     */
    private PostCommentCallBack postCommentResult;
    private String newsId;
    /**
     * Comment thread id of the article, separate from newsId; loading comments, posting and
     * replying all use it.
     */
    private String commentId;
    private String thumbnailUrl;//来源于新闻列表
    private int commentCount;
    private String commentContent;//用户填写的评论内容

    /**
     * Reply text returned by the compose screen; unlike commentContent it is never passed back to
     * the compose screen as a draft.
     */
    private String replyContent;

    /**
     * True from a reply tap until the compose result is sent or cancelled; it survives a detour
     * through login so that onActivityResult reopens the reply screen instead of a new-comment
     * screen.
     */
    private boolean isReplying = false;

    /**
     * Every branch returns true, so each message code is treated as handled here, including
     * unknown codes.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_NEWS_DETAIL_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case HANDLER_NEWS_DETAIL_EMPTY:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    break;
                case HANDLER_NEWS_DETAIL_NO_CONNECT:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    // The two error cases share setState(2) and differ only in the HTTP error
                    // passed, so one error layout can tell no-connection apart from timeout.
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case HANDLER_NEWS_DETAIL_NET_TIMEOUT:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case HANDLER_NEWS_DETAIL_SUCCESSFUL:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    // The share button appears only after a successful load, which is why its
                    // click listener can rely on newsDetail being set.
                    shareButton.setVisibility(View.VISIBLE);
                    break;

                case HANDLER_POST_COMMENT_SHOW_DIALOG:
                    // The isShowing check stops a second post from re-showing a dialog that is
                    // already visible.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;

                case HANDLER_POST_COMMENT_DISMISS_DIALOG:
                    if (waitDialog != null ) {
                        waitDialog.dismissSafely();
                    }
                    break;
                case HANDLER_POST_COMMENT_SHOW_TOAST_SUCCEED:
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_writecomment_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM));
                    //关闭对话框
                    handler.sendEmptyMessage(HANDLER_POST_COMMENT_DISMISS_DIALOG);
                    //提示结果
                    TipsToast.getInstance().showSuccess(getString(R.string.post_comment_succ_msg));

                    // Clearing the saved text means the next new-comment screen opens empty; on
                    // failure this line is not reached, so the draft is kept.
                    commentContent = "";

                    // Reads postCommentResult, which onHttpRecvOK stores just before it queues
                    // this message.
                    addLocalComment();

                    // The count rises by one per successful post, e.g. 12 becomes 13; the label
                    // and the broadcast both carry the new field value.
                    commentCount++;
                    commentCountView.setText(String.valueOf(commentCount));
                    CommentNumberRefreshBroadcastManager.getInstance().sendCommentCount(commentCount);
                    break;
                case HANDLER_POST_COMMENT_SHOW_TOAST_ERROR:
                    // Dismissal is queued as its own message, so it runs after this case returns
                    // rather than inline.
                    handler.sendEmptyMessage(HANDLER_POST_COMMENT_DISMISS_DIALOG);
                    TipsToast.getInstance().showError(
                            getString(R.string.post_comment_failed_msg));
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
        setContentView(R.layout.activity_news_detail);

        // initViews must run first because initData writes to commentView and commentCountView.
        // initData may call finish(), but onCreate still continues, so initListeners always
        // registers the receiver that onDestroy unregisters.
        initViews();
        initData();
        initListeners();
    }

    /**
     * Builds both pager pages in code: index 0 is the article view and index 1 is the comment
     * view, and toggleCommentPage and onPageSelected both rely on that order.
     */
    private void initViews() {

        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        waitDialog = new LoadingDialog(this);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        viewPager = (ViewPagerEx) findViewById(R.id.detail_main_viewpager);
        sendCommentView = (TextView) findViewById(R.id.txt_send_comment);
        commentLayout = (RelativeLayout) findViewById(R.id.layout_comment_sum);
        commentCountView = (TextView) findViewById(R.id.txt_comment_sum);
        detailButton = (Button) findViewById(R.id.btn_news_detail);
        shareDialog = new ShareDialog(this, 2);
        newsView = new NewsDetailView(this);
        commentView = new NewsCommentView(this,false);

        List<View> views = new ArrayList<View>();
        views.add(newsView);
        views.add(commentView);
        pagerAdapter = new NewsDetailPagerAdapter();
        pagerAdapter.setViews(views);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Without the NewsData extra, or with an empty id, the activity finishes before commentId is
     * set and before any request is sent.
     */
    private void initData() {

        Intent intentData = getIntent();
        newsData = (NewsData) intentData.getSerializableExtra("param_news_data_from_news_list");

        if (newsData == null) {
            LogUtils.logError("NewsDetailActivity initData() # intent is NULL !");
            finish();
            return;
        }

        newsId = newsData.getId();

        if (TextUtils.isEmpty(newsId)) {
            LogUtils.logError("NewsDetailActivity initData() # intent newsid is NULL !");
            finish();
            return;
        }

        // The shown count starts from the list item's value; after that it changes only through
        // local posts and the broadcast receiver.
        commentCount = newsData.getCommentcount();
        commentId = newsData.getCommentid();
        thumbnailUrl = newsData.getThumbnail();

        // The comment view needs the thread id before loadNewsDetail asks it to load comments.
        commentView.setCommentId(commentId);

        commentCountView.setText(String.valueOf(commentCount));
        loadNewsDetail();
    }

    private void initListeners() {
        shareDialog.setShareListener(new StringSelectListener() {
            @Override
            public void onSelected(String shareType) {

                // This listener only runs after the share button was tapped, and that button
                // requires newsDetail to be non-null.
                String title = newsDetail.getTitle() + "-ExampleHome";
                String imgUrl = newsView.getShareImageUrl();
                // Falls back to the thumbnail from the news list when the article view offers no
                // share image.
                if(TextUtils.isEmpty(imgUrl)) {
                    imgUrl = thumbnailUrl;
                }
                String url = newsDetail.getSurl();

                if ("QQZONE".equals(shareType)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_QQroomshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    // Every share target except IM goes through WXEntryActivity; WEIXIN sends the
                    // title as the summary with an empty title, while the others send it as the
                    // title with an empty summary.
                    shareToWeixin("QQZONE", title, "", imgUrl, url);
                } else if ("QQ".equals(shareType)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_QQshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToWeixin("QQ", title, "", imgUrl, url);
                } else if ("WEIXIN".equals(shareType)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_wechatshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToWeixin("WEIXIN", "", title, imgUrl, url);
                } else if ("FRIENDS".equals(shareType)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_wechatcircleshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToWeixin("FRIENDS", title, "", imgUrl, url);
                } else if ("SHARE_TO_IM".equals(shareType)) {
                    // IM sharing hands over the whole list record instead of the title, image and
                    // url.
                    IMShareDialogActivity.startWithNews(NewsDetailActivity.this, newsData);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.this.finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsDetail != null) {
                    shareDialog.show();
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentPage();
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentPage();
            }
        });

        sendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login first, and the login result then opens the
                // compose screen in onActivityResult.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    startPostComment(COMMENT_ACTIVITY_REQUEST_CODE);
                } else {
                    startLogin(LOGIN_ACTIVITY_REQUEST_CODE);
                }

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 is the article and any other index is the comment page; only the switch
                // to comments is tracked.
                if (arg0 == 0) {
                    titleView.setText(R.string.title_news);
                    commentLayout.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.GONE);
                }else {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                            "news_comment_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    titleView.setText(R.string.title_news_comment);
                    commentLayout.setVisibility(View.GONE);
                    detailButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The target comment and the reply flag are stored before any login detour, so both are
        // still set when the compose screen returns.
        commentView.setOnReplyClickListener(new NewsCommentView.OnReplyClickListener() {
            @Override
            public void onReply(NewsComment newsComment) {
                replyToComment = newsComment;

                isReplying = true;

                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    startPostComment(REPLY_COMMENT_ACTIVITY_REQUEST_CODE);
                } else {
                    startLogin(LOGIN_ACTIVITY_REQUEST_CODE);
                }
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads both the article and the comment list, not only the part that
                // failed.
                loadNewsDetail();
            }
        });
        commentCountReceiver = new CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver() {
            @Override
            protected void onCommentCountChanged(int commentCount) {
                // Only the label changes here; the commentCount field keeps its own value, and
                // that field is what the next successful post increments.
                commentCountView.setText(String.valueOf(commentCount));
            }
        };
        // Must be paired with unregisterReceiver in onDestroy.
        CommentNumberRefreshBroadcastManager.getInstance().registerReceiver(commentCountReceiver);
    }

    /**
     * Shows the loading state, sends the detail request with this activity as callback, and
     * reloads the comments at the same time; results come back through the three onHttpRecv
     * methods under the GET_NEWS_BY_ID tag.
     */
    private void loadNewsDetail() {
        handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_LOADING);
        RequestSender.send(HouseRequestBuilder.buildNewsByIdRequest(newsId), this);
        commentView.loadComments(false);
    }


    /**
     * Sends the stored comment text with the device id and the skey hash, then queues the wait
     * dialog; the response arrives tagged POST_NEWS_COMMENT.
     */
    private void postNewComment() {
        RequestSender.send(
                HouseRequestBuilder.buildPostNewsCommentRequest(
                        commentId,
                        commentContent,
                        DeviceInfoUtils.getDeviceId(),
                        computeSkeyHash()),
                this);

        handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_DIALOG);
    }

    /**
     * A reply carries both the target comment id and the thread id; if no target is stored, an
     * empty NewsComment is created so that getId() has an object to read.
     */
    private void postReply() {
        if ( replyToComment == null ) {
            replyToComment = new NewsComment();
        }
        RequestSender.send(
                HouseRequestBuilder.buildReplyNewsCommentRequest(
                        replyToComment.getId(),
                        commentId,
                        replyContent,
                        DeviceInfoUtils.getDeviceId(),
                        computeSkeyHash()
                ),
                this);

        handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_DIALOG);
    }

    /**
     * Responses are told apart by tag. A detail response counts as success only when it is
     * non-null with retcode 0, and any other detail response shows the timeout state. Posts and
     * replies share one path.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTag httpTag = request.getTag();
        if (HttpTag.GET_NEWS_BY_ID.equals(httpTag)) {
            NewsDetail newsDetail = (NewsDetail) result;
            if (newsDetail != null && newsDetail.getRetcode() == 0) {
                // The field is set before the success message is queued, so the share listener can
                // see it once the share button becomes visible.
                this.newsDetail = newsDetail;
                newsView.bindDetail(newsDetail);
                commentView.setTitle(newsDetail);
                handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_SUCCESSFUL);
            } else {
                handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_NET_TIMEOUT);
            }
        } else if (HttpTag.POST_NEWS_COMMENT.equals(httpTag) || HttpTag.REPLY_NEWS_COMMENT.equals(httpTag)) {
            PostComment result2 = (PostComment) result;
            if (result2 != null && result2.getErrCode() == 0) {
                // The response data is stored before the success message is queued, because that
                // message's handler reads it.
                postCommentResult = result2.getData();
                handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_TOAST_SUCCEED);
            } else {
                handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_TOAST_ERROR);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errMsg) {
        super.onHttpRecvError(request, errorCode, errMsg);
        HttpTag httpTag = request.getTag();
        if (HttpTag.GET_NEWS_BY_ID.equals(httpTag)) {
            // Only a no-connection error gets its own detail state; every other error code is
            // shown as a timeout.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_NO_CONNECT);
            } else {
                handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_NET_TIMEOUT);
            }
        } else if (HttpTag.POST_NEWS_COMMENT.equals(httpTag) || HttpTag.REPLY_NEWS_COMMENT.equals(httpTag)) {
            handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_TOAST_ERROR);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag httpTag = request.getTag();
        // A cancelled detail request is shown as a timeout, and a cancelled post or reply is shown
        // as a failed post.
        if (HttpTag.GET_NEWS_BY_ID.equals(httpTag)) {
            handler.sendEmptyMessage(HANDLER_NEWS_DETAIL_NET_TIMEOUT);
        } else if (HttpTag.POST_NEWS_COMMENT.equals(httpTag) || HttpTag.REPLY_NEWS_COMMENT.equals(httpTag)) {
            handler.sendEmptyMessage(HANDLER_POST_COMMENT_SHOW_TOAST_ERROR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommentNumberRefreshBroadcastManager.getInstance().unregisterReceiver(commentCountReceiver);
        // Dismissing the dialog here keeps it from staying attached to a finished activity.
        if (shareDialog != null) {
            shareDialog.dismissSafely();
        }
    }

    /**
     * Flips between the two pages based on the current index; the visibility set here matches what
     * onPageSelected sets for the same page.
     */
    private void toggleCommentPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            viewPager.setCurrentItem(1);
            commentLayout.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setCurrentItem(0);
            commentLayout.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses a reply or a new comment from the flag, then clears the flag so a later new-comment
     * tap is not treated as a reply; onActivityResult fills the text fields just before this call.
     */
    private void sendComment(boolean isReply) {
        if ( isReply ) {
            postReply();
        }else {
            postNewComment();
        }

        isReplying = false;
    }

    /**
     * 发表评论后，结果返回到Activity时
     * 将新评论插入新闻评论列表的list中
     */
    private void addLocalComment() {
        if (postCommentResult != null) {

            NewsComment newComment = new NewsComment();

            newComment.setId(postCommentResult.getCommentid());
            newComment.setContent(postCommentResult.getContent());

            // A parent value of "0" is stored as not a reply; any other parent marks a reply, and
            // its quoted text and nick come from the stored replyToComment.
            if (postCommentResult.getParent().equals("0")) {
                newComment.setIsreply("0");
            } else {
                newComment.setIsreply("1");
                newComment.setReplycontent(replyToComment.getContent());
                newComment.setReplynick(replyToComment.getNick());
            }

            // Author fields come from the cached user, which must be present; posting only starts
            // after the login check in the click listeners.
            newComment.setHead(UserInfoCache.getInstance().getUserInfo().getHeadurl());
            newComment.setNick(UserInfoCache.getInstance().getUserInfo().getNick());
            newComment.setRegion(getString(R.string.post_comment_region));
            // Region and time label are fixed strings; only the timestamp records the real moment
            // of posting.
            newComment.setTime(getString(R.string.post_comment_time));
            newComment.setTimestamp(Calendar.getInstance().getTimeInMillis());//当前时间毫米数

            commentView.addComment(newComment);
        }
    }

    /**
     * 登录
     */
    private void startLogin(int requestCode) {
        Intent intentLogin = new Intent(this, LoginActivity.class);
        // New comments and replies both return here with LOGIN_ACTIVITY_REQUEST_CODE, and
        // isReplying decides which compose screen follows.
        startActivityForResult(intentLogin, requestCode);

        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    /**
     * 启动分享页面
     */
    private void shareToWeixin(String shareType, String title, String text, String img, String url) {
        Intent intentWXEntry = new Intent(this, WXEntryActivity.class);
        // WXEntryActivity reads these five extras; an empty title or summary string is passed on
        // unchanged.
        intentWXEntry.putExtra("share_type", shareType);
        intentWXEntry.putExtra("share_title", title);
        intentWXEntry.putExtra("share_summary", text);
        intentWXEntry.putExtra("share_img_url", img);
        intentWXEntry.putExtra("share_url", url);
        startActivity(intentWXEntry);
    }

    /**
     * 发表评论
     */
    private void startPostComment(int requestCode) {
        Intent intent = new Intent(this, PostNewsCommentActivity.class);

        // The saved draft is offered only for a new comment, so a reply always opens empty; the
        // screen title also depends on the request code.
        intent.putExtra("last_comment_content", COMMENT_ACTIVITY_REQUEST_CODE == requestCode ? commentContent : "");
        intent.putExtra("post_comment_title" , COMMENT_ACTIVITY_REQUEST_CODE == requestCode ?
                getString(R.string.post_comment_title) : getString(R.string.reply_comment_title));
        intent.putExtra("post_comment_view" , true);
        startActivityForResult(intent, requestCode);

    }

    /**
     * 计算skeyhash
     */
    private int computeSkeyHash() {
        // Requires a cached user with a non-null skey; both post paths run only after login.
        String skey = UserInfoCache.getInstance().getUserInfo().getSkey();
        int hash = 2013;
        for (int i = 0; i < skey.length(); i++) {
            // Each step adds the low 31 bits of hash×32 plus the char code. For example, with skey
            // "a": 2013 + (64416 + 97) = 66526, and the final mask leaves 66526. On long keys the
            // int can wrap, and the final mask clears the sign bit so the result is never
            // negative.
            hash += (hash << 5 & 0x7fffffff) + skey.charAt(i);
        }

        return hash & 0x7fffffff;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code first and the request code second. A cancel from any child
        // screen clears the reply flag, but only a cancelled new-comment screen keeps its returned
        // text as a draft.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:

                isReplying = false;

                switch (requestCode) {
                    case COMMENT_ACTIVITY_REQUEST_CODE:
                        if ( data != null ) {
                            commentContent = data.getStringExtra("last_comment_content");
                        }

                        break;
                }
                break;
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // After a successful login, the pending action resumes on the compose screen
                    // that matches the reply flag.
                    case LOGIN_ACTIVITY_REQUEST_CODE:

                        if ( isReplying ) {
                            startPostComment(REPLY_COMMENT_ACTIVITY_REQUEST_CODE);
                        }else {
                            startPostComment(COMMENT_ACTIVITY_REQUEST_CODE);
                        }

                        break;
                    case COMMENT_ACTIVITY_REQUEST_CODE:

                        // The returned text replaces the draft and is sent at once; it is cleared
                        // only on success, so a failed post keeps it for the next attempt.
                        if ( data != null ) {
                            commentContent = data.getStringExtra("last_comment_content");
                        }

                        sendComment(isReplying);

                        break;

                    case REPLY_COMMENT_ACTIVITY_REQUEST_CODE:

                        if ( data != null ) {
                            // The reply text is sent with whatever isReplying holds at this point,
                            // normally still true from the reply tap.
                            replyContent = data.getStringExtra("last_comment_content");
                        }

                        sendComment(isReplying);

                        break;
                }
                break;
        }

    }


}
