/*
 * Shows a news item as a two-page pager (a picture gallery on page 0 and its comment list on page
 * 1), with sharing and posting or replying to comments. The news item comes in through the
 * starting intent; the detail request fills the gallery, and network callbacks report results as
 * message codes to uiHandler, which updates the loading view, the wait dialog and the comment
 * count on the main thread. Posting goes through login (request 106) and a compose screen (109 for
 * a new comment, 110 for a reply) whose results return in onActivityResult, which then sends the
 * request. Screen orientation follows the page: the gallery may rotate, while the comment page and
 * the share dialog force portrait.
 */
package com.tencent.qqhouse.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.tencent.qqhouse.ui.view.NewsGalleryView;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.ViewPagerEx;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsGalleryActivity extends BaseActivity implements
        NewsGalleryView.TouchImageClickListener,
        NewsGalleryView.ViewPagerSlipListener, DialogInterface.OnDismissListener {
    /**
     * View references are filled once in initViews, so they are only valid after onCreate has
     * called it.
     */
    private Button backButton;
    private RelativeLayout titleContainer;
    private ViewPagerEx viewPager;
    private NewsDetailPagerAdapter pagerAdapter;
    private NewsGalleryView galleryView;
    private TextView pictureIndexText;
    private TextView commentTitleText;
    private NewsCommentView commentView;
    private RelativeLayout postCommentLayout;
    private RelativeLayout commentSumLayout;
    private TextView commentSumText;
    private TextView sendCommentText;
    private Button shareButton;
    private Button newsDetailButton;
    private String newsId;
    private NewsData newsData;
    private NewsDetail newsDetail;
    /**
     * Server data for the last successful post or reply, kept by onHttpRecvOK so that
     * addLocalComment can build a local copy of it.
     */
    private PostCommentCallBack postCommentData;
    /**
     * Starts from the news item's count and grows by one on each successful post, so the shown
     * number can change without reloading.
     */
    private int mCommentCount;
    private String commentId;
    /**
     * Last visibility reported by the gallery's tap toggle; onPageChanged and
     * onConfigurationChanged reapply it when the gallery page or portrait returns.
     */
    private boolean titleBarVisible = true;
    /**
     * Set when the user taps reply on a comment and cleared after submitting or when a child
     * screen is cancelled; it tells the post-login step which compose screen to open and tells
     * submitComment which request to send.
     */
    private boolean replyMode;
    private LoadingDialog waitDialog;
    /**
     * Draft of a new top-level comment; kept when the compose screen is cancelled so it can be
     * refilled, and cleared after a successful post.
     */
    private String postContent;
    private String replyContent;
    /**
     * Comment being replied to; addLocalComment reads its content and nick to show the quoted text
     * under a reply.
     */
    private NewsComment replyTargetComment;
    private LoadingView loadingView;
    private ShareDialog shareDialog;
    private String newsSummary;
    private CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver commentNumberReceiver;

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Both the share dialog and the wait dialog use this listener, so closing either one gives the
     * orientation rule back to the current page.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        updateScreenOrientation();
    }

    /**
     * Every UI change started by a network callback goes through this handler so it runs on the
     * main thread. 101 to 105 are loading states, 1001 and 1002 show and hide the wait dialog, 107
     * and 108 are post success and failure, and 111 runs after a page change.
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    // Sent 500 ms after a page change, so the orientation is set and sharing
                    // re-enabled only once the pager has settled.
                    updateScreenOrientation();
                    shareButton.setEnabled(true);
                    break;
                case 1001:
                    // waitDialog is only created in portrait through initShareDialog, so it can be
                    // null here and in 1002.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (waitDialog != null) {
                        waitDialog.dismissSafely();
                    }
                    break;
                case 101://LOADING
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case 102://LOAD_EMPTY
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    break;
                case 103://LOAD_NO_NET
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case 104://LOAD_NET_ERROR
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case 105://LOAD_DONE
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    break;
                case 107:
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_writecomment_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.SYSTEM));
                    // The wait dialog is hidden through the same handler, so its hiding is queued
                    // after this message instead of running inside it.
                    uiHandler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showSuccess(getString(R.string.post_comment_succ_msg));
                    // Clears the draft so the next compose screen opens empty.
                    postContent = "";
                    addLocalComment();
                    mCommentCount += 1;
                    commentSumText.setText(String.valueOf(mCommentCount));
                    // Tells other screens that listen for comment counts; this activity's own
                    // receiver gets the same count too.
                    CommentNumberRefreshBroadcastManager.getInstance().sendCommentCount(mCommentCount);
                    break;
                case 108:
                    uiHandler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.post_comment_failed_msg));
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_gallery);
        // Order matters: initData uses views made in initViews, and bindListeners attaches to
        // those views.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        pictureIndexText = (TextView) findViewById(R.id.txt_picture_index);
        commentTitleText = (TextView) findViewById(R.id.txt_comm_title);
        viewPager = (ViewPagerEx) findViewById(R.id.galley_main_viewpager);
        postCommentLayout = (RelativeLayout) findViewById(R.id.layout_to_post_comment);
        sendCommentText = (TextView) findViewById(R.id.txt_send_comment);
        commentSumLayout = (RelativeLayout) findViewById(R.id.layout_comment_sum);
        commentSumText = (TextView) findViewById(R.id.txt_comment_sum);
        newsDetailButton = (Button) findViewById(R.id.btn_news_detail);
        galleryView = new NewsGalleryView(this);
        // The true flag given to the comment view is passed as is; its meaning lies inside
        // NewsCommentView.
        commentView = new NewsCommentView(this, true);

        // Page order is fixed: index 0 is the gallery and index 1 the comments; onPageChanged,
        // toggleCommentView and updateScreenOrientation all depend on it.
        List<View> list = new ArrayList<View>();
        list.add(galleryView);
        list.add(commentView);
        pagerAdapter = new NewsDetailPagerAdapter();
        pagerAdapter.setViews(list);
        viewPager.setAdapter(pagerAdapter);
    }

    //    获取新闻详情数据；
    private void initData() {
        Intent intent = getIntent();
        newsData = (NewsData) intent
                .getSerializableExtra("param_news_data_from_news_list");
        // finish only schedules the close; onCreate still goes on to bindListeners, so the
        // receiver registration and its removal in onDestroy stay paired.
        if (newsData == null) {
            LogUtils.logError("NewsGalleryActivity initData() # intent is NULL !");
            finish();
        } else {
//            获取新闻ID；
            newsId = newsData.getId();
            if (TextUtils.isEmpty(newsId)) {
                LogUtils.logError("NewsGalleryActivity initData() # intent newsid is NULL !");
                finish();
            } else {
//                获取评论数；
                mCommentCount = newsData.getCommentcount();
//                获取评论ID；
                commentId = newsData.getCommentid();
//                获取新闻摘要；
                newsSummary = newsData.getSummary();
                commentView.setCommentId(commentId);
                commentSumText.setText(String.valueOf(mCommentCount));
                // Applies the layout for the orientation at launch; in portrait this also creates
                // the share and wait dialogs.
                updateLayoutForOrientation(getResources().getConfiguration());
                // Only reached with a non-empty newsId, which the detail request needs.
                loadNewsDetail();
            }
        }
    }

    /**
     * Called on every entry into portrait, so each call replaces the previous dialogs with new
     * instances that have the same listeners.
     */
    private void initShareDialog() {
        waitDialog = new LoadingDialog(this);
        waitDialog.setOnDismissListener(this);

        shareDialog = new ShareDialog(this, 2);
        shareDialog.setOnDismissListener(this);
        shareDialog.setShareListener(new StringSelectListener() {
            @Override
            public void onSelected(String result) {
                // newsDetail is non-null here because the share button only shows the dialog after
                // the detail has loaded.
                String shareTitle = newsDetail.getTitle();
                String shareIconUrl = galleryView.getCurrPicUrl();
                String shareUrl = newsDetail.getSurl();

                if ("WEIXIN".equals(result)) {
                    updateScreenOrientation();
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_wechatshare_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.USER));
                    // For WeChat the news title goes in the summary slot with an empty title,
                    // while every other target takes it as the title with an empty summary.
                    launchShareActivity("WEIXIN", "", shareTitle, shareIconUrl, shareUrl);
                } else if ("FRIENDS".equals(result)) {
                    updateScreenOrientation();
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_wechatcircleshare_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.USER));
                    launchShareActivity("FRIENDS", shareTitle, "", shareIconUrl, shareUrl);
                } else if ("QQ".equals(result)) {
                    updateScreenOrientation();
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_QQshare_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.USER));
                    launchShareActivity("QQ", shareTitle, "", shareIconUrl, shareUrl);
                } else if ("QQZONE".equals(result)) {
                    updateScreenOrientation();
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_QQroomshare_clicknum", BossSDKManager
                            .buildReportProperties(BossSDKManager.IsAuto.USER));
                    launchShareActivity("QQZONE", shareTitle, "", shareIconUrl, shareUrl);
                } else if ("SHARE_TO_IM".equals(result)) {
                    // Sharing to a chat passes the whole NewsData instead of the separate title,
                    // image and link.
                    IMShareDialogActivity.startWithNews(NewsGalleryActivity.this, newsData);
                }
            }
        });
    }

    /**
     * Portrait lets the parent pager take touches from the gallery and shows the post bar and
     * share button; landscape keeps touches in the gallery and hides both.
     */
    private void updateLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            galleryView.setAllowParentTouch(true);
            postCommentLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            initShareDialog();
        } else {
            galleryView.setAllowParentTouch(false);
            postCommentLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {

        // Keeps the shown count in step with count changes broadcast by any screen, this one
        // included.
        commentNumberReceiver = new CommentNumberRefreshBroadcastManager.CommentNumberRefreshBroadcastReceiver() {
            @Override
            protected void onCommentCountChanged(int commentCount) {
                commentSumText.setText(String.valueOf(commentCount));
            }
        };

        // Paired with unregisterReceiver in onDestroy.
        CommentNumberRefreshBroadcastManager.getInstance().registerReceiver(commentNumberReceiver);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeGallery();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsDetail != null && shareDialog != null) {
                    // Locks portrait while the dialog is open; onDismiss then restores the page's
                    // own rule through updateScreenOrientation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    shareDialog.show();
                }
            }
        });

        commentSumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentView();
            }
        });

        newsDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentView();
            }
        });

        sendCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to the compose screen; otherwise login opens
                // first, and onActivityResult reopens compose after it succeeds.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openPostCommentActivity(109);
                } else {
                    openLoginForResult(106);
                }
            }
        });

//        触摸事件
        galleryView.setOnTouchImageClick(this);
        galleryView.setOnViewPagerSlip(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
                // Sharing stays off until message 111 arrives 500 ms later, so the share dialog
                // can't be opened while the orientation rule is still changing.
                shareButton.setEnabled(false);
                uiHandler.sendEmptyMessageDelayed(111, 500L);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        commentView.setOnReplyClickListener(new NewsCommentView.OnReplyClickListener() {
            @Override
            public void onReply(NewsComment comment) {
                // The target and the mode are set before login, so both survive a login detour and
                // are read again in onActivityResult.
                replyTargetComment = comment;
                replyMode = true;
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openPostCommentActivity(110);
                } else {
                    openLoginForResult(106);
                }
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewsDetail();
            }
        });
    }

    /**
     * Also used by the retry button. Shows the loading state, asks for the news detail with this
     * activity as the callback, and loads the comment list at the same time without waiting for
     * the detail.
     */
    private void loadNewsDetail() {
        uiHandler.sendEmptyMessage(101);
        RequestSender.send(
                HouseRequestBuilder.buildNewsByIdRequest(newsId),
                this);
        commentView.loadComments(false);
    }

    // 发表评论
    private void postComment() {
        // Sends the stored draft with the device id and the hash of the session key; the wait
        // dialog is shown at once and hidden by message 107 or 108.
        HttpRequest cmd = HouseRequestBuilder.buildPostNewsCommentRequest(commentId,
                postContent, DeviceInfoUtils.getDeviceId(), computeSkeyHash());
        RequestSender.send(cmd, this);
        uiHandler.sendEmptyMessage(1001);
    }

    // 回复评论
    private void replyComment() {
        if (replyTargetComment == null) {
            replyTargetComment = new NewsComment();
        }
        // Same as postComment but names the parent comment's id and sends replyContent, the text
        // from the reply compose screen.
        HttpRequest cmd = HouseRequestBuilder.buildReplyNewsCommentRequest(replyTargetComment.getId(),
                commentId, replyContent, DeviceInfoUtils.getDeviceId(), computeSkeyHash());
        RequestSender.send(cmd, this);
        uiHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onHttpRecvOK(HttpRequest cmd, Object rspData) {
        super.onHttpRecvOK(cmd, rspData);
        HttpTag tag = cmd.getTag();

        // Only a non-null detail with retcode 0 counts as success; any other reply shows the same
        // network-error state as a timeout, so the user can retry.
        if (HttpTag.GET_NEWS_BY_ID.equals(tag)) {
            NewsDetail detail = (NewsDetail) rspData;
            if (detail != null && detail.getRetcode() == 0) {
                newsDetail = detail;
                galleryView.bindDetail(detail);
                commentView.setTitle(detail);
                uiHandler.sendEmptyMessage(105);
            } else {
                uiHandler.sendEmptyMessage(104);
            }
        } else if (HttpTag.POST_NEWS_COMMENT.equals(tag) || HttpTag.REPLY_NEWS_COMMENT.equals(tag)) {
            PostComment data = (PostComment) rspData;
            if (data != null && data.getErrCode() == 0) {
                postCommentData = data.getData();
                uiHandler.sendEmptyMessage(107);
            } else {
                uiHandler.sendEmptyMessage(108);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest cmd, HttpCode errCode, String errMsg) {
        super.onHttpRecvError(cmd, errCode, errMsg);
        HttpTag tag = cmd.getTag();

        if (HttpTag.GET_NEWS_BY_ID.equals(tag)) {
            // Only a missing connection gets its own no-network state; every other error code
            // shows the timeout-style error.
            if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
                uiHandler.sendEmptyMessage(103);
            } else {
                uiHandler.sendEmptyMessage(104);
            }
        } else if (HttpTag.POST_NEWS_COMMENT.equals(tag) || HttpTag.REPLY_NEWS_COMMENT.equals(tag)) {
            uiHandler.sendEmptyMessage(108);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest cmd) {
        super.onHttpRecvCancelled(cmd);
        HttpTag tag = cmd.getTag();

        // A cancelled detail request shows the same retryable error state as a failed one.
        if (HttpTag.GET_NEWS_BY_ID.equals(tag)) {
            uiHandler.sendEmptyMessage(104);
        } else if (HttpTag.POST_NEWS_COMMENT.equals(tag) || HttpTag.REPLY_NEWS_COMMENT.equals(tag)) {
            uiHandler.sendEmptyMessage(108);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommentNumberRefreshBroadcastManager.getInstance().unregisterReceiver(commentNumberReceiver);
    }

    @Override
    public void onBackPressed() {
        closeGallery();
    }

    /**
     * Back key and back button both come here, so they share one exit animation.
     */
    private void closeGallery() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onToggle(boolean visible) {
        // INVISIBLE rather than GONE keeps the title bar's space, so the layout does not jump when
        // it is tapped on and off.
        titleBarVisible = visible;
        titleContainer.setVisibility(titleBarVisible ? View.VISIBLE : View.INVISIBLE);
        int orientation = getResources().getConfiguration().orientation;
        // The post bar is shown only in portrait and only while the title bar is visible; in
        // landscape it stays hidden either way.
        postCommentLayout.setVisibility(orientation != Configuration.ORIENTATION_PORTRAIT ?
                View.GONE : (titleBarVisible ? View.VISIBLE : View.GONE));
    }

    /**
     * Page 0 puts back the gallery's own bar state and picture index; page 1 always shows the
     * title and post bar, swaps in the comment title and the button back to the news, and logs a
     * comment-view event.
     */
    private void onPageChanged(int position) {
        if (0 == position) {
            onToggle(titleBarVisible);
            commentTitleText.setVisibility(View.GONE);
            pictureIndexText.setVisibility(View.VISIBLE);
            commentSumLayout.setVisibility(View.VISIBLE);
            newsDetailButton.setVisibility(View.GONE);
        } else {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_comment_clicknum", BossSDKManager
                    .buildReportProperties(BossSDKManager.IsAuto.USER));
            commentTitleText.setVisibility(View.VISIBLE);
            pictureIndexText.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            postCommentLayout.setVisibility(View.VISIBLE);
            commentSumLayout.setVisibility(View.GONE);
            newsDetailButton.setVisibility(View.VISIBLE);
        }
    }

    // The gallery page may rotate freely; the comment page stays in portrait
    private void updateScreenOrientation() {
        int currentItem = viewPager.getCurrentItem();
        setRequestedOrientation(currentItem == 0 ?
                ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Moves the pager to the other page; the swap of the sum layout and the detail button matches
     * what onPageChanged does for the same page.
     */
    private void toggleCommentView() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
            commentSumLayout.setVisibility(View.GONE);
            newsDetailButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setCurrentItem(0);
            commentSumLayout.setVisibility(View.VISIBLE);
            newsDetailButton.setVisibility(View.GONE);
        }
    }

    /**
     * replyMode is cleared after the request is sent, so the next compose flow starts as a new
     * comment unless a reply is tapped again.
     */
    private void submitComment(boolean replyMode) {
        if (replyMode) {
            replyComment();
        } else {
            postComment();
        }
        this.replyMode = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            galleryView.setAllowParentTouch(true);
            onToggle(titleBarVisible);
            shareButton.setVisibility(View.VISIBLE);
            initShareDialog();
        } else {
            galleryView.setAllowParentTouch(false);
            postCommentLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * current is zero-based, so current 0 of total 5 shows "1/5".
     */
    private void updatePageIndex(int current, int total) {
        pictureIndexText.setText((current + 1) + "/" + total);
    }

    // add 本地评论
    private void addLocalComment() {
        // Builds a local copy from the server's reply data and the cached user, so the new comment
        // shows without reloading the list. A parent of "0" marks a top-level comment; any other
        // value marks a reply that quotes replyTargetComment.
        if (postCommentData != null) {
            NewsComment comment = new NewsComment();
            comment.setId(postCommentData.getCommentid());
            comment.setContent(postCommentData.getContent());
            if (postCommentData.getParent().equals("0")) {
                comment.setIsreply("0");
            } else {
                comment.setIsreply("1");
                comment.setReplycontent(replyTargetComment.getContent());
                comment.setReplynick(replyTargetComment.getNick());
            }
            // Assumes a logged-in user, which holds because posting is only reached after the
            // login check.
            comment.setHead(UserInfoCache.getInstance().getUserInfo().getHeadurl());
            comment.setNick(UserInfoCache.getInstance().getUserInfo().getNick());
            comment.setRegion(getString(R.string.post_comment_region));
            comment.setTime(getString(R.string.post_comment_time));
            // The shown time and region come from fixed strings, while the timestamp is the
            // current device time in milliseconds.
            comment.setTimestamp(Calendar.getInstance().getTimeInMillis());
            commentView.addComment(comment);
        }
    }

    /**
     * should open login for result
     *
     * @param requestCode open login activity for result
     */
    private void openLoginForResult(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    private void launchShareActivity(String type, String title, String summary, String imgUrl, String shareUrl) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", type);
        intent.putExtra("share_title", title);
        intent.putExtra("share_summary", summary);
        intent.putExtra("share_img_url", imgUrl);
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
    }

    /**
     * open post news comment page
     *
     * @param requestCode 109：新闻发表评论,110：回复评论
     */
    private void openPostCommentActivity(int requestCode) {
        Intent goIndent = new Intent(NewsGalleryActivity.this, PostNewsCommentActivity.class);

        // Only a new comment gets its saved draft back; a reply always opens empty.
        goIndent.putExtra("last_comment_content", 109 == requestCode ?
                postContent : "");
        goIndent.putExtra("post_comment_title",
                109 == requestCode ?
                        getString(R.string.post_comment_title) : getString(R.string.reply_comment_title));
        goIndent.putExtra("post_comment_view", false);
        startActivityForResult(goIndent, requestCode);

    }

    /**
     * Folds the session key into a non-negative int: starting at 2013, each character adds the
     * hash shifted left by 5 (masked to 31 bits) plus the character code. For "a" (97): 2013 +
     * 64416 + 97 = 66526. It reads the cached user directly, so a logged-in user is required.
     */
    private int computeSkeyHash() {
        String skey = UserInfoCache.getInstance().getUserInfo().getSkey();
        int hash = 2013;
        for (int j = 0; j < skey.length(); ++j)
            hash += (hash << 5 & Integer.MAX_VALUE) + skey.charAt(j);
        // The final mask clears the sign bit in case the additions overflowed.
        return (hash & Integer.MAX_VALUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling any child screen drops reply mode; for a new comment the returned text is
        // still kept as the draft, so the next compose screen refills it.
        if (resultCode == RESULT_CANCELED) {
            replyMode = false;
            switch (requestCode) {
                case 109:
                    if(data!=null){
                        postContent = data.getStringExtra("last_comment_content");
                    }
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 106:
                    // After a successful login the compose screen that the user first asked for
                    // opens.
                    if (replyMode) {
                        openPostCommentActivity(110);
                    } else {
                        openPostCommentActivity(109);
                    }
                    break;
                case 109:
                    if(data!=null){
                        postContent = data.getStringExtra("last_comment_content");
                    }
                    // The compose screen returns the text as last_comment_content; a new comment
                    // keeps it as postContent and a reply as replyContent before the request goes
                    // out.
                    submitComment(replyMode);
                    break;
                case 110:
                    if(data!=null){
                        replyContent = data.getStringExtra("last_comment_content");
                    }
                    submitComment(replyMode);
                    break;
            }
        }
    }

    @Override
    public void onSlip(int currentPosition, int total) {
        // The gallery reports slides here, and the zero-based position drives the picture index
        // text.
        updatePageIndex(currentPosition, total);
    }

}
