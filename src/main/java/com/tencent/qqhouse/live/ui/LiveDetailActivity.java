/*
 * Shows a live broadcast detail screen with two pager tabs, an anchor room (index 0) and a comment
 * list (index 1), plus a video area or a picture-and-title header. onCreate reads the news item
 * from the intent, then builds views and page items, wires listeners, and sends the first config
 * request. All UI changes go through uiHandler message codes, and network callbacks post those
 * codes back to it. The first config response starts a polling loop that re-requests the config in
 * mode "1" to refresh the room, comment count and video. Posting or replying goes through a login
 * screen and a comment editor, both launched for a result, and ends with the new comment shown
 * locally.
 */
package com.tencent.qqhouse.live.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.adapter.LivePagerAdapter;
import com.tencent.qqhouse.live.common.LivePageItem;
import com.tencent.qqhouse.live.event.LiveCommentEvent;
import com.tencent.qqhouse.live.listener.LiveCommentListener;
import com.tencent.qqhouse.live.listener.LivePictureHeadListener;
import com.tencent.qqhouse.live.manager.LiveVideoManager;
import com.tencent.qqhouse.live.model.info.LiveExtraInfo;
import com.tencent.qqhouse.live.model.info.LiveLinkInfo;
import com.tencent.qqhouse.live.model.net.LiveConfig;
import com.tencent.qqhouse.live.model.view.LiveSectionItem;
import com.tencent.qqhouse.live.view.AnchorPopupWindow;
import com.tencent.qqhouse.live.view.LiveBaseView;
import com.tencent.qqhouse.live.view.LiveCommentView;
import com.tencent.qqhouse.live.view.LivePictureAndTitleHead;
import com.tencent.qqhouse.live.view.LiveRoomView;
import com.tencent.qqhouse.live.view.PopupActionBar;
import com.tencent.qqhouse.live.view.TouchAreaFrameLayout;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.PostComment;
import com.tencent.qqhouse.model.pojo.PostCommentCallBack;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.main.PostNewsCommentActivity;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.slidingtab.SlidingTabLayout;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播详情页面
 */

public class LiveDetailActivity extends BaseActivity {
    /**
     * Log tag, tab labels and the comment tab title format; "%s评" with a count of 12 gives "12评".
     */
    private static final String TAG = "LiveDetailActivity";
    private static final String roomTabTitle = "主播厅";
    private static final String commentTabFormat = "%s评";

    private FrameLayout rootLayout;

    /**
     * 背景图Titile容器
     */
    private LivePictureAndTitleHead pictureTitleHead;

    /**
     * 弹出菜单PopTitle
     */
    private PopupActionBar popupActionBar;

    /**
     * 回复菜单弹窗
     */
    private AnchorPopupWindow popupController;

    /**
     * 重写的FrameLayout
     */
    private TouchAreaFrameLayout touchAreaLayout;

    /**
     * 内容容器：主播厅、评论列表
     */
    private ViewPager viewPager;

    /**
     * 消息队列处理器
     */
    private WeakHandler uiHandler;

    /**
     * 视频控制器
     */
    private LiveVideoManager videoManager;

    /**
     * 评论回调
     */
    LiveCommentListener commentListener;

    /**
     * 即时评论对象,用于本地上屏
     */
    private NewsComment replyTarget;
    /**
     * Server answer to the last successful post or reply; publishLocalComment reads it to build
     * the locally shown comment.
     */
    private PostCommentCallBack postedComment;

    private LoadingView loadingView;
    private LoadingDialog progressDialog;

    /**
     * 标签按钮
     */
    private SlidingTabLayout tabLayout;

    /**
     * 评论按钮
     */
    private Button commentButton;

    /**
     * 评论内容
     */
    private String commentText;
    /**
     * Text returned by the editor for a reply (request 111), sent by requestReplyComment;
     * commentText holds the plain post text and is kept as a draft when the editor is cancelled.
     */
    private String replyText;

    /**
     * 评论入口
     */
    private boolean replying;

    private View fakeTopVideoView;
    /**
     * Height given to fakeTopVideoView in startLoginActivity, which reserves room for the video
     * area above the tabs.
     */
    private int defaultHeight = LivePageItem.DEFAULT_HEIGHT;

    /**
     * 轮询间隔
     */
    private int pollingInterval = 0;
    /**
     * 第一次请求config作为数据源，成功与否的标志
     */
    private boolean configLoaded = false;

    /**
     * 第一次请求评论列表作数据源，成功与否的标志
     */
    private boolean commentsLoaded = false;
    /**
     * 默认无视频
     */
    private boolean noVideo = true;

    /**
     * 缓存数据对象
     */
    private LiveLinkInfo liveVideoModel;

    /**
     * 页面数据项，下标为页面index
     */
    private List<LiveSectionItem> pageItems = new ArrayList<LiveSectionItem>();
    /**
     * 缓存页面的加载状态，key为index，value为加载标志
     */
    private Map<Integer, Boolean> pageLoadedFlags = new HashMap<Integer, Boolean>();

    /**
     * Built once over pageItems; getCachedView(index) returns a page view only after the pager has
     * created it, so callers must allow for null.
     */
    private LivePagerAdapter pagerAdapter;

    /**
     * "0" marks the first load or a retry and "1" marks a poll; the response handlers read the
     * mode back from the request's extra info rather than from this field.
     */
    private String requestMode = "0";
    private String commentId;
    private String videoId;
    private String thumbnailUrl;
    private String title;
    private int commentCount;
    private String roseId;
    /**
     * Starts empty and is not set by mode "0" loads, so the first poll that returns a non-empty
     * message id differs from it and refreshes the room.
     */
    private String latestMsgId = "";

    @Override
    protected boolean shouldTrackPage() {
        // Returns false so the base class does not track this page.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must succeed before any view setup, because both pages depend on roseId and
        // commentId; on failure the activity finishes without building anything.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        if (!parseIntent(getIntent())) {
            LogUtils.logError(TAG, "parseIntent roseid is error");
            finish();
        } else {
            startLoginActivity();
            bindListeners();
            showFirstPage();
        }

    }

    /**
     * Copies title, comment id, comment count, thumbnail and roseId from the serialized NewsData
     * extra; returns true only when roseId is non-empty, and false for a null intent, a missing
     * extra or an empty roseId.
     */
    private boolean parseIntent(Intent intent) {
        if (intent != null) {
            NewsData info = (NewsData) intent.getSerializableExtra("param_news_data_from_news_list");
            if (info != null) {
                title = info.getTitle();
                commentId = info.getCommentid();
                commentCount = info.getCommentcount();
                thumbnailUrl = info.getThumbnail();
                roseId = info.getLiveinfo().getRoseid();
                if (!TextUtils.isEmpty(roseId))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Despite its name, this builds the views rather than starting a login: it finds the widgets,
     * creates the popup menu, and builds both pages with their data. It then attaches the video
     * manager to the root layout, and must run before bindListeners, which uses these fields.
     */
    private void startLoginActivity() {
        progressDialog = new LoadingDialog(this);
        rootLayout = (FrameLayout) findViewById(R.id.activity_root);
        pictureTitleHead = (LivePictureAndTitleHead) findViewById(R.id.flt_pic_title_head);
        popupActionBar = new PopupActionBar(this);
        popupController = new AnchorPopupWindow(this, popupActionBar);
        touchAreaLayout = (TouchAreaFrameLayout) findViewById(R.id.tft_touch_area);
        viewPager = (ViewPager) findViewById(R.id.vpr_content_root);
        // Both pages start unloaded so loadPage binds data the first time each tab is shown.
        pageLoadedFlags.put(0,false);
        pageLoadedFlags.put(1,false);

        commentListener = new LiveCommentListener() {
            @Override
            public void onReplyClicked(View anchorView, NewsComment comment) {
                popupActionBar.setReplyComment(comment);
                popupActionBar.showDefaultActions();
                popupController.showAnchored(anchorView, popupActionBar,
                        touchAreaLayout.getDownRawX(),
                        touchAreaLayout.getDownRawY());

            }

            @Override
            public void onScrolled(View viewBy, int dx, int dy) {
                // Collapses the header banner on upward content scroll only when no video is
                // shown; onRefreshClicked restores it.
                if (dy > 0 && noVideo) {

                    pictureTitleHead.setHeadBannerNormal(false);
                }

            }

            @Override
            public void onPageLoaded(int pageIndex) {
                // Marks the page loaded so loadPage will not bind it again; page 0 finishing also
                // counts as the comment data being ready for message 101, which shows the page
                // only when the config has loaded too.
                pageLoadedFlags.put(pageIndex, true);
                if (pageIndex==0) {
                    commentsLoaded = true;
                    uiHandler.sendEmptyMessage(101);
                }
            }
        };

        // The room page gets roseId as its description and the comment page gets commentId as its
        // name, and both share commentListener; applyLiveConfig later overwrites the comment
        // page's name when the server sends a new comment id.
        LiveExtraInfo dataInfo = new LiveExtraInfo();
        dataInfo.setDesc(roseId);
        dataInfo.setExtra(commentListener);
        LiveSectionItem sectionRoom= LiveSectionItem.create(roomTabTitle,
                R.layout.view_live_room_item,
                dataInfo);

        pageItems.add(0, sectionRoom);
        dataInfo = new LiveExtraInfo();
        dataInfo.setName(commentId);
        dataInfo.setExtra(commentListener);
        LiveSectionItem sectionComment= LiveSectionItem.create(
                String.format(commentTabFormat, commentCount),
                R.layout.view_live_comment_item,
                dataInfo);


        pageItems.add(1, sectionComment);

        pagerAdapter = new LivePagerAdapter(this, pageItems);
        viewPager.setAdapter(pagerAdapter);

        fakeTopVideoView = findViewById(R.id.rose_fake_top_video);

        // Assumes the fake video view sits in a LinearLayout, so its layout params can be cast and
        // given the default height.
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) fakeTopVideoView.getLayoutParams();
        lps.height = defaultHeight;
        fakeTopVideoView.setLayoutParams(lps);


        tabLayout = (SlidingTabLayout) findViewById(R.id.stl_navi_bar);
        tabLayout.setCustomTabView(R.layout.view_live_sliding_tabbar, R.id.txt_live_sliding_tab_title);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.app_title_main_background_color));
        // The tab titles come from the adapter over pageItems; updateCommentTabTitle later
        // rewrites tab 1's text view directly.
        tabLayout.setViewPager(viewPager);


        commentButton = (Button) findViewById(R.id.btn_comment_post);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        videoManager = new LiveVideoManager(this);
        // The video manager adds its views to the root layout here and is later driven by
        // lifecycle, key and configuration callbacks.
        videoManager.attach(rootLayout);
    }

    private void bindListeners() {
        pictureTitleHead.setLivePicAndTitileEventListener(new LivePictureHeadListener() {
            @Override
            public void onBackClicked(View view) {
                closeActivity();
            }

            @Override
            public void onRefreshClicked(View view) {
                // Refresh resets the header banner and asks only the current tab's page, if
                // created, to reload its data.
                pictureTitleHead.setHeadBannerNormal(true);
                int tab_index = viewPager.getCurrentItem();
                LiveBaseView livePageView = null;
                if (pagerAdapter.getCachedView(tab_index) != null) {
                    livePageView = (LiveBaseView) pagerAdapter.getCachedView(tab_index);
                    if (livePageView != null)
                        livePageView.refreshData();
                }
            }


        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes straight to the editor (110); otherwise login (112) runs
                // first, and its OK result reopens the editor in onActivityResult.
                UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
                if (userInfo != null) {
                    openPostCommentPage(110);
                } else {
                    openLoginPage(112);
                }
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the loading state, requests the config again in mode "0", and binds
                // page 0 if it has not loaded yet.
                uiHandler.sendEmptyMessage(100);
                requestLiveConfig(false);
                loadPage(0);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Binds a tab's data on first selection only; loadPage skips pages already marked
                // loaded or not yet created.
                loadPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        popupActionBar.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // 回复按钮
                    case 1: {
                        // Keeps the comment being answered and sets replying, so that after login
                        // or the editor the flow goes to request 111 and submitComment sends a
                        // reply.
                        NewsComment replyComment = popupActionBar.getReplyComment();
                        replyTarget = replyComment;
                        replying = true;
                        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
                        if (userInfo != null) {
                            openPostCommentPage(111);
                        } else {
                            openLoginPage(112);
                        }
                    }

                    break;
                    default:
                        break;
                }
                // The popup is dismissed after any button press, including unhandled ids.
                if (popupController != null) {
                    popupController.dismiss();
                }
            }
        });
    }

    /**
     * Binds the page's data only when the adapter has created the view, the index is in range, and
     * the page is not yet loaded. pageLoadedFlags always holds keys 0 and 1, and the range check
     * keeps the unboxing lookup within them.
     */
    private void loadPage(int tabIndex) {
        if (pagerAdapter != null) {
            LiveBaseView livePageView = (LiveBaseView) pagerAdapter.getCachedView(tabIndex);
            if (livePageView != null) {
                if (tabIndex >= 0 && tabIndex < pageItems.size()) {
                    LiveSectionItem item = pageItems.get(tabIndex);
                    if (item != null) {
                        boolean loaded = pageLoadedFlags.get(tabIndex);
                        if (!loaded) {
                            livePageView.bindData(item.getData());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading state, starts the mode "0" config request, and selects the room tab; the
     * loading view stays until message 101 finds both config and page 0 loaded.
     */
    private void showFirstPage() {
        uiHandler.sendEmptyMessage(100);
        requestLiveConfig(false);
        viewPager.setCurrentItem(0);
    }

    /**
     * The boolean picks mode "1" for a poll or "0" for a first load, and the mode is sent with the
     * roseId.
     */
    private void requestLiveConfig(boolean neednewdata) {
        if (neednewdata)
            requestMode = "1";
        else
            requestMode = "0";
        RequestSender.send(HouseRequestBuilder.buildLiveConfigRequest(roseId, requestMode), this);

    }

    private void requestPostComment() {
        // Sends the top-level comment with the device id and the skey hash, then shows the wait
        // dialog (1001) until message 113 or 114 closes it.
        RequestSender.send(HouseRequestBuilder.buildPostNewsCommentRequest(commentId, commentText, DeviceInfoUtils.getDeviceId(), computeSkeyHash()), this);
        uiHandler.sendEmptyMessage(1001);
    }

    private void requestReplyComment() {
        // With no target, a blank comment is used so the request can still be built.
        if (replyTarget == null) {
            replyTarget = new NewsComment();
        }
        RequestSender.send(HouseRequestBuilder.buildReplyNewsCommentRequest(replyTarget.getId(), commentId, replyText, DeviceInfoUtils.getDeviceId(), computeSkeyHash()), this);
        uiHandler.sendEmptyMessage(1001);
    }

    /**
     * Chooses a reply or a post by the flag passed in, then clears replying so the next comment
     * starts as a top-level post.
     */
    private void submitComment(boolean newreply) {
        if (newreply) {
            requestReplyComment();
        } else {
            requestPostComment();
        }
        replying = false;
    }

    /**
     * Hashes the cached user's skey starting from 2013: each char adds (hash shifted left 5,
     * masked to 31 bits) plus the char code. For example, skey "a" gives 2013 + 64416 + 97 =
     * 66526. With no user the result is 2013, and the final mask keeps it non-negative.
     */
    private int computeSkeyHash() {
        int skeyHash = 2013;
        UserInfo info = UserInfoCache.getInstance().getUserInfo();
        if (info != null) {
            String skey = info.getSkey();
            for (int i = 0; i < skey.length(); i++) {
                skeyHash += (skeyHash << 5 & 0x7fffffff) + skey.charAt(i);
            }
        }
        return skeyHash & 0x7fffffff;
    }

    /**
     * Builds a comment from the server reply plus the cached user's profile and shows it at once.
     * A parent of "0" is treated as a top-level comment; any other parent copies the quoted text
     * and nick from replyTarget. Nothing is shown if the user is no longer cached.
     */
    private void publishLocalComment() {
        if (postedComment != null) {
            NewsComment comment = new NewsComment();
            comment.setId(postedComment.getCommentid());
            comment.setContent(postedComment.getContent());
            if (postedComment.getParent().equals("0")) {
                comment.setIsreply("0");
            } else {
                comment.setIsreply("1");
                comment.setReplycontent(replyTarget.getContent());
                comment.setReplynick(replyTarget.getNick());
            }

            UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
            if (userInfo != null) {
                comment.setHead(userInfo.getHeadurl());
                comment.setNick(userInfo.getNick());
                comment.setUin(userInfo.getAccount());
                comment.setRegion(getString(R.string.post_comment_region));
                comment.setTime(getString(R.string.post_comment_time));
                comment.setTimestamp(Calendar.getInstance().getTimeInMillis());
                showCommentInList(comment);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling any request clears replying; only a cancelled post editor (110) returns its
        // unfinished text, which openPostCommentPage puts back next time.
        if (resultCode == RESULT_CANCELED) {
            replying = false;
            switch (requestCode) {
                // 发表评论
                case 110:
                    if (data != null) {
                        commentText = data.getStringExtra("last_comment_content");
                    }
                    break;
                // 回复评论
                case 111:
                    break;
                // 登录
                case 112:
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    if (data != null) {
                        commentText = data.getStringExtra("last_comment_content");
                    }
                    // Submits using the replying flag rather than the request code.
                    submitComment(replying);
                    break;
                case 111:
                    if (data != null) {
                        replyText = data.getStringExtra("last_comment_content");
                    }
                    submitComment(replying);
                    break;
                // After a successful login, the editor reopens as a reply (111) or a post (110),
                // depending on which entry started the flow.
                case 112:
                    if (replying) {
                        openPostCommentPage(111);
                    } else {
                        openPostCommentPage(110);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoManager.pause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Stops the config polling loop so no more requests are sent once the activity is
            // gone.
            uiHandler.removeMessages(105);
        }
        if (videoManager != null) {
            videoManager.release();
        }

        if (popupController != null) {
            popupController.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoManager.onConfigurationChanged(newConfig);
    }

    /**
     * 关闭activity
     */
    private void closeActivity() {
        finish();
        // 画面切换动画
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);

    }


    /**
     * Only the post editor (110) is prefilled with the saved draft, and the title string differs
     * between post and reply; the editor returns its text under "last_comment_content".
     */
    private void openPostCommentPage(int requestCode) {
        Intent intent = new Intent(this, PostNewsCommentActivity.class);
        intent.putExtra("last_comment_content", 110 == requestCode ? commentText : "");
        intent.putExtra("post_comment_title", 110 == requestCode ? getString(R.string.post_comment_title) : getString(R.string.reply_comment_title));
        intent.putExtra("post_comment_view", true);
        startActivityForResult(intent, requestCode);
    }

    private void openLoginPage(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    /**
     * Returns false for a null config, which the caller turns into the no-data state. In mode "1",
     * a changed latest message id reloads the room, and a larger server comment count loads the
     * extra comments and retitles the tab. A changed poll time reschedules polling, and the title,
     * comment id, thumbnail and video fields are refreshed. The video model is created in mode "0"
     * and only updated in mode "1", so polls before a first load leave it null.
     */
    private boolean applyLiveConfig(LiveConfig config, String requestMode) {
        if (config != null) {
            LiveConfig.InnerData data = config.getData();

            if (requestMode.equals("1")&&!data.getLastestmsgid().equals(latestMsgId))
            {
                latestMsgId = data.getLastestmsgid();
                refreshLiveRoomView();
            }

            // Only a rise is applied; for example local 5 and server 8 gives a delta of 3,
            // loadNewComments(3), and the tab reads "8评", while a lower server count is ignored.
            if (commentCount < data.getCommentcount()) {
                int delta = data.getCommentcount()-commentCount;
                commentCount = data.getCommentcount();
                updateCommentCount(delta);
                updateCommentTabTitle(commentCount);
            }

            if (data.getPollingtime() != pollingInterval) {
                pollingInterval = data.getPollingtime();
                // Removing pending 105 messages first keeps a single polling chain; for example
                // pollingtime 10 schedules the next poll after 10000 ms.
                uiHandler.removeMessages(105);
                uiHandler.sendEmptyMessageDelayed(105, pollingInterval * 1000);
            }

            title = data.getTitle();
            if (!TextUtils.isEmpty(data.getCommentid())) {
                commentId = data.getCommentid();
                // Index 1 is the comment page, so its data follows the server's comment id.
                pageItems.get(1).getData().setName(commentId);
            }

            String thumb = data.getThumbnail();
            if (!TextUtils.isEmpty(thumb))
                thumbnailUrl = thumb;

            NewsData.LiveInfo liveInfo = data.getLiveinfo();
            videoId = liveInfo.getVideoid();

            // A non-empty video id switches the screen to video mode when messages 101 and 106 are
            // handled.
            if (!TextUtils.isEmpty(videoId))
                noVideo = false;
            else
                noVideo = true;

            if (requestMode.equals("0"))
            {
                liveVideoModel = new LiveLinkInfo(roseId,
                        title,
                        thumbnailUrl,
                        liveInfo.getVideostatus(),
                        liveInfo.getVideoid(),
                        liveInfo.getVideotid());
            } else if (liveVideoModel != null) {
                liveVideoModel.update(roseId,
                        title,
                        thumbnailUrl,
                        liveInfo.getVideostatus(),
                        liveInfo.getVideoid(),
                        liveInfo.getVideotid());
            }

            return true;
        }

        return false;
    }

    //主动更新直播室
    private void refreshLiveRoomView() {
        if (pagerAdapter != null) {
            // Reloads the room page with argument "2" only if its view has been created; otherwise
            // it loads when first bound.
            LiveRoomView liveRoomListView = (LiveRoomView) pagerAdapter.getCachedView(0);
            if (liveRoomListView != null)
                liveRoomListView.loadComments("2");
        }

    }

    //自动更新评论数
    private void updateCommentCount(int newCommentCount) {

        if (pagerAdapter != null) {
            // Passes the number of new comments, not the total, to the comment page.
            LiveCommentView liveCommentListView = (LiveCommentView) pagerAdapter.getCachedView(1);
            if (liveCommentListView != null) {
                liveCommentListView.loadNewComments(newCommentCount);
            }
        }
    }

    private void showCommentInList(NewsComment comment) {
        if (pagerAdapter != null) {
            LiveCommentView liveCommentListView = (LiveCommentView) pagerAdapter.getCachedView(1);
            if (liveCommentListView != null) {
                // Switches to the comment tab before inserting, so the user sees the new comment.
                viewPager.setCurrentItem(1);
                liveCommentListView.addComment(comment);
            }
        }
    }

    private void updateCommentTabTitle(int newCommentCount) {
        if (tabLayout != null) {
            View tabView = tabLayout.getTabView(1);
            if (tabView != null) {
                TextView txtTabTitle = ((TextView) tabView.findViewById(R.id.txt_live_sliding_tab_title));
                if (txtTabTitle != null) {
                    // Uses the same format as the initial tab title so both read alike.
                    txtTabTitle.setText(String.format(commentTabFormat, newCommentCount));
                }
            }
        }
    }


    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTag tag = request.getTag();

        if (HttpTag.GET_LIVE_CONFIG.equals(tag)) {
            LiveConfig liveConfig = (LiveConfig) data;

            String runMode = "0";

            // The mode is read back from the request's extra info, defaulting to "0", and the
            // first-load and poll responses diverge on it.
            if (request.getExtraInfo() != null)
                runMode = String.valueOf(request.getExtraInfo());
            requestMode = runMode;
            if (applyLiveConfig(liveConfig, runMode)) {
                // A mode "0" success counts as config loaded and may show the page; a poll success
                // only refreshes the video area (106).
                if ("0".equals(runMode)) {
                    configLoaded = true;
                    uiHandler.sendEmptyMessage(101);
                }
                else{
                    uiHandler.sendEmptyMessage(106);
                }

            } else {
                uiHandler.sendEmptyMessage(104);
            }
        } else if (HttpTag.POST_NEWS_COMMENT.equals(tag) || HttpTag.REPLY_NEWS_COMMENT.equals(tag)) {
            PostComment comment = (PostComment) data;
            // Both post and reply responses count as successful only with error code 0; a null
            // body or any other code shows the failure toast.
            if (comment != null && comment.getErrCode() == 0) {
                postedComment = comment.getData();
                uiHandler.sendEmptyMessage(113);
            } else {
                uiHandler.sendEmptyMessage(114);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);
        HttpTag tag = request.getTag();

        // 直播详情信息错误
        if (HttpTag.GET_LIVE_CONFIG.equals(tag)) {
            String runMode = "0";
            if (request.getExtraInfo() != null)
                runMode = String.valueOf(request.getExtraInfo());

            // Only first-load failures change the loading view, split into no connection (102) and
            // other errors (103); failed polls are ignored and the chain continues.
            if ("0".equals(runMode)) {

                if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                    uiHandler.sendEmptyMessage(102);
                } else {
                    uiHandler.sendEmptyMessage(103);
                }
            }

        } else if (HttpTag.POST_NEWS_COMMENT.equals(tag) || HttpTag.REPLY_NEWS_COMMENT.equals(tag)) {
            uiHandler.sendEmptyMessage(114);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The video manager handles key releases first; unhandled keys go to the default handling.
        if (videoManager.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    {
        // Created in an instance initializer, so the handler exists before onCreate sends its
        // first message. All loading-view, video, dialog and post-result UI changes run through
        // these message codes on the handler.
        uiHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 加载中
                    case 100:
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(3);
                        break;
                    // 显示页面
                    case 101:
                        // Sent both by the config success and by page 0 loading, and it acts only
                        // when both have happened, whichever arrives last. It then plays the
                        // video, or shows the picture header with the thumbnail and title when
                        // there is no video, and hides the loading view.
                        if (configLoaded && commentsLoaded) {
                            if (!noVideo) {
                                fakeTopVideoView.setVisibility(View.VISIBLE);
                                videoManager.setVideoVisible(true);
                                videoManager.playVideo(liveVideoModel);
                                pictureTitleHead.setVisibility(View.GONE);
                            } else {
                                fakeTopVideoView.setVisibility(View.GONE);
                                videoManager.setVideoVisible(false);
                                pictureTitleHead.setVisibility(View.VISIBLE);
                                pictureTitleHead.setPicAndTitle(thumbnailUrl, title);
                            }

                            loadingView.setVisibility(View.GONE);
                            loadingView.setState(4);
                        }

                    break;
                    // 无网络
                    case 102:
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                        break;
                    // 请求失败
                    case 103:
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        break;
                    // 无数据
                    case 104:
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(1);
                        break;
                    // 轮询直播配置
                    case 105:
                        // Each poll schedules the next one with the current interval, so a changed
                        // pollingtime is used from the next round.
                        requestLiveConfig(true);
                        uiHandler.sendEmptyMessageDelayed(105,
                                pollingInterval * 1000);
                        break;
                    // 轮询后更新视频
                    case 106:
                        // Like 101, but it updates the already playing video instead of starting
                        // playback, and it runs after every successful poll.
                        if (!noVideo) {
                            videoManager.setVideoVisible(true);
                            videoManager.updateVideo(liveVideoModel);
                            fakeTopVideoView.setVisibility(View.VISIBLE);
                            pictureTitleHead.setVisibility(View.GONE);
                        }
                        else{
                            videoManager.setVideoVisible(false);
                            fakeTopVideoView.setVisibility(View.GONE);
                            pictureTitleHead.setVisibility(View.VISIBLE);
                            pictureTitleHead.setPicAndTitle(thumbnailUrl, title);
                        }
                    break;
                    // 显示等待框
                    case 1001:
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.showMessage(getString(R.string.dialog_wait_msg));
                        }
                        break;
                    // 关闭等待框
                    case 1002:
                        if (progressDialog != null) {
                            progressDialog.dismissSafely();
                        }
                        break;
                    // 评论发表成功
                    case 113:
                        // Closes the wait dialog, reports the click event, clears the draft, and
                        // raises the count by one. It posts a LiveCommentEvent with roseId and the
                        // new count, updates the tab title, and then shows the posted comment
                        // locally.
                        uiHandler.sendEmptyMessage(1002);
                        // 上传评论点击数
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                "livedetail_comment_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                        TipsToast.getInstance().showSuccess(getString(R.string.post_comment_succ_msg));

                        commentText = "";
                        commentCount++;
                        EventBus.getDefault().post(new LiveCommentEvent(
                                roseId,
                                commentCount));
                        updateCommentTabTitle(commentCount);
                        publishLocalComment();
                        break;
                    // 评论发表失败
                    case 114:
                        uiHandler.sendEmptyMessage(1002);
                        TipsToast.getInstance().showError(getString(R.string.post_comment_failed_msg));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }
}
