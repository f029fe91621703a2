/*
 * Shows one property's detail page as a single pull-refresh list. The picture, the tab row, the
 * comment filter, the comment loading area and the info sections are all list headers, and the
 * adapter below them holds either an empty list (info tab) or the loaded comments (comment tab).
 * Requests are sent with this activity as the callback. onHttpRecvOK, onHttpRecvError and
 * onHttpRecvCancelled branch on the request tag, then send handler messages or post runnables that
 * update the views. Those callbacks, the tab switch, the paging and the collect and group actions
 * all share houseInfo, comments, pageIndex, lastCommentId, collected, joinedGroup and groupId.
 * onCreate builds the views, reads the house id, binds listeners, requests detail and collect
 * status, and then builds the collect runnables. The group state is requested only after the
 * detail has been bound.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.c.HouseReadPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.event.DialogEvent;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.net.IMCommonState;
import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.listener.MessageTypeListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.business.HouseComment;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CollectStatus;
import com.tencent.qqhouse.model.pojo.CollectStatusResult;
import com.tencent.qqhouse.model.pojo.HouseCommentListPojo;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseCommentAdapter;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailCallView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailCommentSubmitView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailCommentView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailConsultantView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailDetailInfoView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailDynamicNewsView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailHeadPicView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailHouseListView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailIMGroupCommunicateView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailInfoView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailLocationView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailMainApartmentView;
import com.tencent.qqhouse.ui.view.housedetailview.HouseDetailSignView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼盘详情页
 */
public class HouseDetailActivity extends BaseActivity implements MessageTypeListener {
    /**
     * Message codes for the handler below. 256 to 260 drive the full-page loading view for the
     * house detail request, 261 to 265 drive the comment loading area, and 1001 and 1002 show and
     * hide the wait dialog.
     */
    private static final int MSG_LOAD_START = 256;
    private static final int MSG_LOAD_SUCCESS = 257;
    private static final int MSG_LOAD_FAILED = 258;
    private static final int MSG_LOAD_TIMEOUT = 259;
    private static final int MSG_LOAD_NONDATA = 260;
    private static final int MSG_COMMENT_LOADING_START = 261;
    private static final int MSG_COMMENT_LOAD_SUCCESS = 262;
    private static final int MSG_COMMENT_LOAD_FAILED = 263;
    private static final int MSG_COMMENT_LOAD_TIMEOUT = 264;
    private static final int MSG_COMMENT_LOAD_NON_DATA = 265;
    private static final int MSG_SHOW_DIALOG = 1001;
    private static final int MSG_HIDE_DIALOG = 1002;

    /**
     * 当前操作类型：收藏或订阅
     */
    private HouseDetailActivity.GetMessageType collectType;

    /**
     * 拨打电话来源：置业顾问或楼盘详情
     */
    public static enum CallType {
        CONSULTANT, HOUSEDETAIL
    }

    /**
     * 收藏（collect）和订阅（subscribe）枚举
     */
    public static enum GetMessageType {
        COLLECT, SUBSCRIBE
    }

    /**
     * 信息（info）和评论（comment）标签枚举
     */
    private static enum Type {
        INFO, COMMENT
    }

    /**
     * Static, so it is computed once by updateLoadingState and then reused by every later
     * instance. A value of 0 means it has not been computed yet.
     */
    private static int loadingViewHeight;

    /**
     * The comment handler cases check this, so comment responses that arrive while the info tab is
     * showing only update cached data and leave the visible views alone.
     */
    private Type currentTab = Type.INFO;

    private String houseId;
    private HouseInfo houseInfo;
    /**
     * Read by cancelCollect to build the modify request. It is filled from the status query and
     * again after each successful collect.
     */
    private String collectFid; // 收藏或订阅返回的fid
    private City city;

    /**
     * Besides choosing between collect and cancel, this also decides whether finishWithResult
     * returns the house id.
     */
    private boolean collected; // 是否已收藏
    /**
     * Built in initRunnables and posted on the handler by the HTTP callbacks for the collect and
     * modify requests.
     */
    private Runnable collectSuccessTask;
    private Runnable cancelSuccessTask;
    private Runnable collectFailedTask;
    private Runnable cancelFailedTask;
    /**
     * Holds the last collect-status request so that onDestroy can cancel it, along with
     * collectRequest and modifyRequest.
     */
    private HttpRequest pendingRequest;
    private HttpRequest collectRequest; // 收藏或订阅的请求
    private HttpRequest modifyRequest; // 取消收藏或订阅的请求
    private LoadingDialog waitDialog;

    private Animation slideInAnim;
    private Animation slideOutAnim;

    /**
     * The only scrolling container on the page. Every section is added as a header view, and the
     * adapter rows after them are comments.
     */
    private PullRefreshListView listView;
    private ViewGroup commonHeader;
    private HouseDetailHeadPicView headPicView;
    private LoadingView loadingView;

    private ViewGroup headerTabLayout;
    private CheckedTextView infoTabHeader; // 房源信息Tab部分
    /**
     * updateLoadingState makes this GONE only for state 1 and INVISIBLE for every other state.
     * onTabClick makes it GONE on the info tab.
     */
    private ViewGroup placeHolder; // 占位
    private CheckedTextView commentTabHeader; // 用户点评

    /**
     * Created in code, not inflated. It sits inside a list header, and updateLoadingState sets its
     * height before each state change.
     */
    private LoadingView commentLoadingView;
    /**
     * Lives inside the info header. bindHouseInfo makes it INVISIBLE when there is a contact,
     * which keeps its layout space, and GONE when there is none.
     */
    private HouseDetailCallView callPlaceholder;
    private HouseDetailCommentSubmitView commentSubmitView;
    /**
     * Floating call bar outside the list. The scroll listener slides it in and out, and only on
     * the info tab when a contact exists.
     */
    private HouseDetailCallView callView;

    /**
     * Pinned copy of the tab row, shown once the first header scrolls away. headerTabLayout is the
     * copy that scrolls with the list, and onTabClick keeps the checked state of both copies
     * equal.
     */
    private ViewGroup tabLayout; //tab列表
    private CheckedTextView infoTabTop; // tab房源信息
    private CheckedTextView commentTabTop; // 用户点评

    private ViewGroup infoHeader;
    private HouseDetailSignView signView;
    private HouseDetailDynamicNewsView dynamicNewsView;
    private HouseDetailInfoView infoView;
    private HouseDetailIMGroupCommunicateView imGroupView; // IM群信息栏
    private HouseDetailLocationView locationView;
    private HouseDetailDetailInfoView detailInfoView;
    private HouseDetailMainApartmentView mainApartmentView;
    private HouseDetailConsultantView consultantView;
    private HouseDetailHouseListView recommendListView;
    private HouseDetailHouseListView surroundingListView;

    /**
     * Paging cursor sent with each comment request. An empty string asks for the first page, and
     * onLoadMore sets it to the id of the last loaded comment.
     */
    private String lastCommentId = "";
    /**
     * Grows across pages. A response for page 1 clears it before new items are added, and a posted
     * comment is inserted at its head.
     */
    private List<HouseComment> comments = new ArrayList<HouseComment>();
    /**
     * Sent with every request and used to work out totalPages. For example, 45 comments at 20 per
     * page give ceil(2.25) = 3 pages.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    private int totalComments;
    private int totalPages;

    /**
     * Stays empty. It is bound to the adapter on the info tab and while the filter reloads, so
     * that no comment rows show but comments itself is kept.
     */
    private List<HouseComment> listData;
    private HouseCommentAdapter commentAdapter;
    private HouseDetailCommentView commentView;
    /**
     * The haveImgs value from the comment filter view. It is sent with each comment request and is
     * reset to false on the first open of the comment tab.
     */
    private boolean filterFlag;
    /**
     * Set by bindHouseInfo. The scroll listener animates callView only when this is true.
     */
    private boolean hasContact = true;
    /**
     * Set after a filter change. When a later page-1 request then fails or times out, the filter
     * view is hidden together with the list.
     */
    private boolean needsCommentReset;
    /**
     * Set by the first page-1 result, whether it had items or was empty. After that, onTabClick
     * replays the cached outcome instead of requesting again.
     */
    private boolean hasLoadedComments;
    /**
     * Taken from houseInfo on the first opening of the comment tab and sent with every comment
     * request.
     */
    private String commentId;

    private HouseCommentListPojo.InnerData commentData;
    private ImageButton backToTopButton;
    private ImageView divider;

    /**
     * Group id taken from the loaded house. onQuitGroupEvent matches quit events against it.
     */
    private String groupId;
    private boolean joinedGroup; // 是否加入了IM群
    /**
     * Welcome text from the join response. openGroupChat passes it to the chat only right after a
     * join.
     */
    private String welcomeText; // 返回后显示的欢迎语
    private IMGroupNet imGroup;

    /**
     * Every view update that follows a network callback goes through this callback. Each case
     * returns true, so every message counts as handled.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_START:
                    //没有数据，尝试加载
                    loadingView.setState(3);
                    loadingView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_SUCCESS:
                    // The views are bound before the loading view hides, so the list is already
                    // filled when it becomes visible.
                    bindHouseInfo();
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_FAILED://加载失败
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_TIMEOUT://超时
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_NONDATA:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    LogUtils.logDebug("=======  house info is NULL! ======");
                    break;
                case MSG_COMMENT_LOADING_START:
                    updateLoadingState(3);
                    break;
                case MSG_COMMENT_LOAD_SUCCESS:
                    // The first page's result marks comments as loaded, which makes onTabClick
                    // replay this message rather than send a new request.
                    if (pageIndex == 1) {
                        if (!hasLoadedComments) {
                            hasLoadedComments = true;
                        }
                    }

                    // While the info tab is showing, the result only updates the cached list and
                    // the flag above. The views refresh later, when onTabClick replays this
                    // message.
                    if (currentTab == Type.COMMENT) {
                        updateLoadingState(4);
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setData(houseInfo);
                        commentAdapter.setData(comments);
                        commentAdapter.notifyDataSetChanged();

                        // The cast to double avoids integer division. For example, 45 / 20 gives
                        // ceil(2.25) = 3 pages, where integer division would give 2. At pageIndex
                        // 2 the footer still offers more and at 3 it does not. A total of 0 gives
                        // 0 pages and takes the else branch.
                        totalPages = (int) Math.ceil((double) totalComments / pageSize);
                        if (pageIndex < totalPages) {
                            listView.setFooterStatus(true, true, false);
                        } else {
                            listView.setFooterStatus(true, false, false);
                        }

                    }
                    break;
                case MSG_COMMENT_LOAD_FAILED:
                    if (currentTab == Type.COMMENT) {
                        // A failure on page 1 replaces the comment area with the error view, whose
                        // retry button restarts at page 1. A failure on a later page only changes
                        // the footer, so the comments already shown stay in place.
                        if (pageIndex == 1) {
                            if (needsCommentReset) {
                                commentView.setVisibility(View.GONE);
                            }
                            updateLoadingState(2);
                            commentLoadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                        } else {
                            listView.setFooterStatus(true, true, true);
                        }
                    }
                    break;
                case MSG_COMMENT_LOAD_TIMEOUT:
                    if (currentTab == Type.COMMENT) {
                        // Same split as the failure case above, except that the error view shows
                        // the timeout code instead of the no-connect code.
                        if (pageIndex == 1) {
                            if (needsCommentReset) {
                                commentView.setVisibility(View.GONE);
                            }
                            updateLoadingState(2);
                            commentLoadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        } else {
                            listView.setFooterStatus(true, true, true);
                        }
                    }
                    break;
                case MSG_COMMENT_LOAD_NON_DATA:
                    // An empty first page also counts as loaded, so reopening the tab replays the
                    // empty state without a new request.
                    if (pageIndex == 1) {
                        if (!hasLoadedComments) {
                            hasLoadedComments = true;
                        }
                    }

                    if (currentTab == Type.COMMENT) {
                        // With no comments at all, the filter view is hidden too, and only the
                        // loading area shows state 7.
                        commentView.setVisibility(View.GONE);
                        updateLoadingState(7);
                    }
                    break;
                case MSG_SHOW_DIALOG:
                    // The isShowing check stops the message from being reissued on a dialog that
                    // is already up, for example after repeated like taps.
                    if (null != waitDialog && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case MSG_HIDE_DIALOG:
                    if (null != waitDialog) {
                        waitDialog.dismissSafely();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * The id travels under the "house_id" extra, which parseIntent reads back when no push payload
     * is present.
     */
    public static void start(Context context, String houseId) {
        Intent intent = new Intent(context, HouseDetailActivity.class);
        intent.putExtra("house_id", houseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        // Reports one page view on create. onResume reports another only when
        // getNeedsResumeRefresh returns true.
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_pv",
                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        // This must run before bindListeners and loadHouseData, because both dereference the views
        // it finds.
        startLoginActivity();
        // Any exception thrown from parsing is printed, and setup continues with whatever houseId
        // holds.
        try {
            parseIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindListeners();
        loadHouseData();
        initRunnables();
    }

    /**
     * Finds or creates every view, stacks the page sections into the list as headers and binds the
     * empty listData to the adapter. It starts no activity.
     */
    private void startLoginActivity() {
        slideInAnim = AnimationUtils.loadAnimation(HouseDetailActivity.this, R.anim.slide_in_from_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(HouseDetailActivity.this, R.anim.slide_out_to_bottom);

        loadingView = (LoadingView) findViewById(R.id.loading);
        commentLoadingView = new LoadingView(HouseDetailActivity.this);
        waitDialog = new LoadingDialog(HouseDetailActivity.this);
        commentSubmitView = (HouseDetailCommentSubmitView) findViewById(R.id.submit);
        callView = (HouseDetailCallView) findViewById(R.id.call);
        placeHolder = (ViewGroup) findViewById(R.id.place_holder);

        tabLayout = (ViewGroup) findViewById(R.id.ll_tab);
        infoTabTop = (CheckedTextView) tabLayout.findViewById(R.id.chtv_info);
        commentTabTop = (CheckedTextView) tabLayout.findViewById(R.id.chtv_comment);
        backToTopButton = (ImageButton) findViewById(R.id.btn_back_top);

        // Inflated without a parent, because the view is attached later as a list header.
        commonHeader = (ViewGroup) ViewGroup.inflate(this, R.layout.view_housedetail_common_header, null);
        headPicView = (HouseDetailHeadPicView) commonHeader.findViewById(R.id.view_head_pic);

        headerTabLayout = (ViewGroup) ViewGroup.inflate(this, R.layout.view_housedetail_tab, null);
        infoTabHeader = (CheckedTextView) headerTabLayout.findViewById(R.id.chtv_info);
        commentTabHeader = (CheckedTextView) headerTabLayout.findViewById(R.id.chtv_comment);

        // The comment filter view is wrapped in a RelativeLayout that fills the width, so it can
        // be toggled inside a list header. It starts GONE until comments are shown.
        commentView = new HouseDetailCommentView(HouseDetailActivity.this);
        RelativeLayout viewWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewWrapper.addView(commentView, childLayoutParams);
        commentView.setVisibility(View.GONE);

        // This header is a vertical stack of a 1px divider above the comment loading view. Both
        // stay hidden until updateLoadingState shows them.
        LinearLayout commentLoading = new LinearLayout(this);
        commentLoading.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divider = new ImageView(this);
        divider.setBackground(getResources().getDrawable(R.drawable.bg_list_divider));
        commentLoading.addView(divider, dividerParams);

        LinearLayout.LayoutParams commentLoadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        commentLoading.addView(commentLoadingView, commentLoadingParams);
        divider.setVisibility(View.GONE);
        commentLoadingView.setVisibility(View.GONE);

        infoHeader = (ViewGroup) ViewGroup.inflate(this, R.layout.view_housedetail_info_header, null);
        dynamicNewsView = (HouseDetailDynamicNewsView) infoHeader.findViewById(R.id.dynamic_news);
        infoView = (HouseDetailInfoView) infoHeader.findViewById(R.id.info);
        imGroupView = (HouseDetailIMGroupCommunicateView) infoHeader.findViewById(R.id.im_group_communicate);
        signView = (HouseDetailSignView) infoHeader.findViewById(R.id.sign);
        // Gives the sign view the same handler this activity uses.
        signView.setHandler(handler);
        mainApartmentView = (HouseDetailMainApartmentView) infoHeader.findViewById(R.id.main_apartment);
        detailInfoView = (HouseDetailDetailInfoView) infoHeader.findViewById(R.id.detail_info);
        locationView = (HouseDetailLocationView) infoHeader.findViewById(R.id.location);
        consultantView = (HouseDetailConsultantView) infoHeader.findViewById(R.id.consultant);
        surroundingListView = (HouseDetailHouseListView) infoHeader.findViewById(R.id.surrounding_list);
        // Both lists use one view class. The type set here decides which kind of list each one
        // renders.
        surroundingListView.setType(HouseDetailHouseListView.Type.surrounding);
        recommendListView = (HouseDetailHouseListView) infoHeader.findViewById(R.id.recommend_list);
        recommendListView.setType(HouseDetailHouseListView.Type.recommend);
        callPlaceholder = (HouseDetailCallView) infoHeader.findViewById(R.id.call_placeholder);
        // ListView headers need AbsListView.LayoutParams, so the inflated info header is wrapped
        // in a container that carries those params.
        RelativeLayout infoWrapper = new RelativeLayout(this);
        infoWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        infoWrapper.addView(infoHeader);

        listView = (PullRefreshListView) findViewById(R.id.lv_comment);
        // The order of the headers sets the layout from top to bottom: picture, tab row, filter,
        // loading area, info sections. The scroll listener relies on the picture header being item
        // 0.
        listView.addHeaderView(commonHeader);
        listView.addHeaderView(headerTabLayout);
        listView.addHeaderView(viewWrapper);
        listView.addHeaderView(commentLoading);
        listView.addHeaderView(infoWrapper);
        // No pull-down header is used. A footer is set up, and because auto loading is off,
        // further pages load only through the footer click listener. All three footer flags start
        // false until the first comment result arrives.
        listView.setHasHeader(false);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        listView.setFooterStatus(false, false, false);

        // The adapter starts on the empty listData, so the info tab shows no rows.
        listData = new ArrayList<HouseComment>();
        commentAdapter = new HouseCommentAdapter(HouseDetailActivity.this);
        commentAdapter.setData(listData);
        listView.setAdapter(commentAdapter);
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    private void bindListeners() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Both views report their collect or subscribe taps to onMessageType.
        headPicView.setOnCollectOrSubscribeListener(this);
        infoView.setOnCollectOrSubscribeListener(this);
        // There are two entry points to joinGroupChat, the info bar and the floating call bar.
        // They differ only in the event they report.
        imGroupView.setOnJoinIMGroupClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_groupchat1_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                joinGroupChat();
            }
        });
        callView.setOnJoinIMGroupClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_groupchat2_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                joinGroupChat();
            }
        });
        headPicView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        commentTabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        infoTabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        infoTabHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        commentTabHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        listView.setOnScrollPositionListener(new PullRefreshListView.ScrollPositionListener() {
            @Override
            public void onScrollStateChange(AbsListView view, int scrollState) {
            }

            @Override
            public void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned tab row stays hidden while the picture header is item 0, that is,
                // while it is still at least partly on screen.
                tabLayout.setVisibility(firstVisibleItem < 1 ? View.GONE : View.VISIBLE);
                if (firstVisibleItem == 0) {
                    View firstViewItem = view.getChildAt(0);
                    if (firstViewItem != null) {
                        int top = firstViewItem.getTop();
                        // The top offset of the first child is measured against a 5px threshold.
                        // For example, a top of -120 gives 120, which is more than 5, so the call
                        // bar and the back-to-top button show. A top of -3 hides them again.
                        if (Math.abs(top) > 5) {
                            // Checking the current visibility first makes the animation run only
                            // on a change, not on every scroll callback.
                            if (currentTab == Type.INFO && callView.getVisibility() == View.INVISIBLE && hasContact) {
                                callView.setVisibility(View.VISIBLE);
                                callView.startAnimation(slideInAnim);
                            }
                            if (backToTopButton.getVisibility() == View.GONE) {
                                backToTopButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (currentTab == Type.INFO && callView.getVisibility() == View.VISIBLE && hasContact) {
                                callView.setVisibility(View.INVISIBLE);
                                callView.startAnimation(slideOutAnim);
                            }
                            if (backToTopButton.getVisibility() == View.VISIBLE) {
                                backToTopButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Once the picture header has scrolled away, the bar and the button are always
                    // wanted, again only on the info tab and only when a contact exists.
                    if (currentTab == Type.INFO && hasContact && callView.getVisibility() == View.INVISIBLE) {
                        callView.setVisibility(View.VISIBLE);
                        callView.startAnimation(slideInAnim);
                    }
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to item 0 makes the next scroll callback hide the button and the call
                // bar.
                listView.setSelection(0);
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHouseDetail();
            }
        });
        commentLoadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts at the first page, so the response clears comments before it adds
                // new ones.
                pageIndex = 1;
                requestComments();
            }
        });
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is advanced before the request, so the response appends to comments
                // instead of clearing them. This needs at least one comment, and the load-more
                // footer is only offered after a successful page has filled the list.
                pageIndex++;
                int position = comments.size() - 1;
                lastCommentId = comments.get(position).getCommentMsgId();
                requestComments();
            }

        });
        commentAdapter.setOnCommentActionListener(new HouseCommentAdapter.CommentActionListener() {
            @Override
            public void onLikeClicked(String houseId, String commentId, int pos) {
                handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                // The list position goes with the request as extra info. onHttpRecvOK reads it
                // back to raise that comment's like count.
                RequestSender.send(HouseRequestBuilder.buildHouseCommentLikeRequest(houseId, commentId, Integer.valueOf(pos)), HouseDetailActivity.this);
            }
        });
        // A filter change shows the empty list, then clears the cursor, marks the filter view for
        // hiding on failure and requests page 1 with the new flag.
        commentView.setOnCommentTypeChangeListener(new HouseDetailCommentView.OnCommentTypeChangeListener() {
            @Override
            public void onCommentTypeChange(boolean haveImgs) {
                listView.setFooterStatus(true, false, false);
                commentAdapter.setData(listData);
                commentAdapter.notifyDataSetChanged();

                needsCommentReset = true;
                filterFlag = haveImgs;
                pageIndex = 1;
                lastCommentId = "";
                requestComments();
            }
        });
    }

    private void loadHouseData() {
        // Without a current city the activity finishes. The detail request is still sent, and
        // requestCollectStatus returns early because city is null.
        city = DataCache.getCurrentCity();
        if (city == null) {
            finishWithResult();
        }
        // 获取楼盘信息
        requestHouseDetail();

        // 是否已收藏
        requestCollectStatus(houseId);
    }

    private void parseIntent(Intent intent) {
        // A push payload, when present, takes priority over the intent extra. Its "houseid" field
        // supplies the id, and malformed JSON finishes the activity.
        String messageBody = getPushContent();
        if (null != messageBody) {
            try {
                JSONObject json = new JSONObject(messageBody);
                houseId = json.getString("houseid");
            } catch (JSONException e) {
                e.printStackTrace();
                finishWithResult();
            }
        } else if (null != intent) {
            try {
                houseId = intent.getStringExtra("house_id");
                // Only the intent path appends the opened id to the "house_id_list" config list.
                ConfigCache.appendToList("house_id_list", houseId);
            } catch (Exception e) {
                e.printStackTrace();
                finishWithResult();
            }
        }
        // A missing or empty id finishes the activity, whichever path was taken.
        if (TextUtils.isEmpty(houseId)) {
            finishWithResult();
        }
    }

    /**
     * 发送请求：获取楼盘建筑详情
     */
    private void requestHouseDetail() {
        // The start message shows the full-page loading view and hides the list. The response or
        // error message then replaces it.
        handler.sendEmptyMessage(MSG_LOAD_START);
        sendRequest(HouseRequestBuilder.buildHouseDetailRequest(houseId), HouseDetailActivity.this);
    }

    private void requestComments() {
        // The loading area is shown only for page 1 on the comment tab. Later pages show their
        // progress only through the footer.
        if (currentTab == Type.COMMENT && pageIndex == 1) {
            handler.sendEmptyMessage(MSG_COMMENT_LOADING_START);
        }
        // pageIndex itself is not sent. Paging on the server follows lastCommentId, and pageIndex
        // only steers how responses are handled here.
        sendRequest(HouseRequestBuilder.buildHouseCommentListRequest(commentId, lastCommentId, filterFlag, pageSize), HouseDetailActivity.this);
    }

    /**
     * 检查群组状态
     */
    private void requestGroupState(String helpId) {
        sendRequest(HouseRequestBuilder.buildImCheckGroupStateRequest(helpId), HouseDetailActivity.this);
    }

    /**
     * 加群
     */
    private void requestJoinGroup(String helpId) {
        sendRequest(HouseRequestBuilder.buildImJoinGroupRequest(helpId), HouseDetailActivity.this);
    }

    /**
     * The house id is returned with RESULT_OK only when the house is not collected. Otherwise no
     * result is set, and the caller gets the default RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (!collected) {
            Intent data = new Intent();
            data.putExtra("house_id", houseId);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 切换标签
     */
    private void onTabClick(View v) {
        // Either copy of each tab drives the same state. Both copies are checked or unchecked
        // together, so the pinned row and the header row always match.
        if (v == infoTabTop || v == infoTabHeader) {
            currentTab = Type.INFO;

            infoTabTop.setChecked(true);
            infoTabHeader.setChecked(true);
            commentTabTop.setChecked(false);
            commentTabHeader.setChecked(false);

            infoHeader.setVisibility(View.VISIBLE);
            commentSubmitView.setVisibility(View.GONE);

            placeHolder.setVisibility(View.GONE);
            commentLoadingView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);

            // The info tab binds the empty listData, which hides the comment rows while keeping
            // comments for a return to the comment tab.
            listView.setFooterStatus(true, false, false);
            commentAdapter.setData(listData);
            commentAdapter.notifyDataSetChanged();
        } else if (v == commentTabTop || v == commentTabHeader) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_comment_clicknum",
                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            currentTab = Type.COMMENT;
            infoTabTop.setChecked(false);
            infoTabHeader.setChecked(false);
            commentTabTop.setChecked(true);
            commentTabHeader.setChecked(true);

            infoHeader.setVisibility(View.GONE);
            // The call bar is hidden here, and the scroll listener will not bring it back while
            // currentTab is COMMENT.
            callView.setVisibility(View.INVISIBLE);
            commentSubmitView.setVisibility(View.VISIBLE);

            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
            // Once comments have loaded, the cached outcome is replayed through the handler
            // instead of sending a new request.
            if (hasLoadedComments) {
                if (comments.size() == 0) {
                    handler.sendEmptyMessage(MSG_COMMENT_LOAD_NON_DATA);
                } else {
                    handler.sendEmptyMessage(MSG_COMMENT_LOAD_SUCCESS);
                }
            } else {
                // The first opening requests page 1 only if the detail has arrived, because
                // commentId comes from houseInfo. Otherwise nothing is requested until the tab is
                // clicked again.
                if (null != houseInfo) {
                    commentId = houseInfo.getCommentId();
                    lastCommentId = "";
                    filterFlag = false;
                    requestComments();
                }
            }
        }
    }

    /**
     * 更新评论列表的加载状态
     */
    private void updateLoadingState(int state) {
        // Computed on the first call as the screen height minus the picture, the tab row, the
        // submit bar and the status bar. For example, 1920 - 600 - 120 - 150 - 60 = 990px.
        if (loadingViewHeight == 0) {
            loadingViewHeight =
                    DeviceInfoUtils.getScreenHeight() - headPicView.getHeight() - headerTabLayout.getHeight() - commentSubmitView.getHeight()
                            - DeviceInfoUtils.getStatusBarHeight(this);
        }
        commentLoadingView.getLayoutParams().height = loadingViewHeight;
        // State 4 hides the divider and the loading view. Every other state shows both.
        if (state == 4) {
            divider.setVisibility(View.GONE);
            commentLoadingView.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            commentLoadingView.setVisibility(View.VISIBLE);
        }

        // State 1 removes the placeholder from the layout. Every other state keeps its space but
        // leaves it invisible.
        if (state == 1) {
            placeHolder.setVisibility(View.GONE);
        } else {
            placeHolder.setVisibility(View.INVISIBLE);
        }
        commentLoadingView.setState(state);
    }

    /**
     * Reads the "totalAll" entry of the comment count map. A missing entry gives 0 instead of
     * failing when it is unboxed. houseInfo and its comment info must not be null.
     */
    private int getCommentTotalNum() {
        int num = 0;
        if (null == houseInfo.getCommentInfo().getNum().get("totalAll")) {
            num = 0;
        } else {
            num = houseInfo.getCommentInfo().getNum().get("totalAll");
        }
        return num;
    }

    /**
     * 设置楼盘信息
     */
    private void bindHouseInfo() {
        int num = getCommentTotalNum();
        // A count of 0 uses the label without a number. A count of, say, 12 is formatted into the
        // other label as "12".
        if (num == 0) {
            commentTabTop.setText(getString(R.string.house_detail_tab_house_comment_info));
            commentTabHeader.setText(getString(R.string.house_detail_tab_house_comment_info));
        } else {
            commentTabTop.setText(String.format(getString(R.string.house_detail_tab_house_comment), String.valueOf(num)));
            commentTabHeader.setText(String.format(getString(R.string.house_detail_tab_house_comment), String.valueOf(num)));
        }


        // A contact exists when the agent total is non-zero or the phone text counts as
        // meaningful. With neither, hasContact becomes false, which keeps the floating call bar
        // from appearing.
        final boolean hasAgent = houseInfo.getAgent().getTotal() != 0;
        boolean hasTel =  DeviceInfoUtils.isMeaningfulText(houseInfo.getTel());
        if (!hasAgent && !hasTel) {
            hasContact = false;
            callPlaceholder.setVisibility(View.GONE);
        } else {
            hasContact = true;
            callPlaceholder.setVisibility(View.INVISIBLE);
            callView.setData(houseInfo);
        }

        headPicView.setData(houseInfo);
        infoView.setData(houseInfo);
        imGroupView.setData(houseInfo);
        signView.setData(houseInfo);

        dynamicNewsView.setData(houseInfo);
        mainApartmentView.setData(houseInfo);
        detailInfoView.setData(houseInfo);
        locationView.setData(houseInfo);
        consultantView.setData(houseInfo);
        surroundingListView.setData(houseInfo);
        recommendListView.setData(houseInfo);
        commentSubmitView.setData(houseInfo);

        // 获取群组状态
        loadGroupState();
    }

    /**
     * 获取群组状态
     */
    private void loadGroupState() {
        if (houseInfo != null) {
            // When houseInfo is present, imGroup is used without a null check. An empty group id
            // sends no request, so joinedGroup stays false.
            imGroup = houseInfo.getImgroup();
            groupId = imGroup.getGroupId();
            if (!TextUtils.isEmpty(groupId)) {
                requestGroupState(groupId);
            }
        }
    }

    /**
     * 根据加群状态设置按钮文案
     */
    private void setJoinGroupState(boolean joined) {
        // Updates both join buttons, in the info bar and in the call bar, so that their text
        // agrees.
        callView.setJoinIMGroupText(joined);
        imGroupView.setJoinIMGroup(joined);
    }

    /**
     * 根据加群状态设置群成员数
     */
    private void updateGroupPersonNum(boolean forward) {
        // true is passed after a successful join and false after a quit event.
        imGroupView.setIMGroupPersonNum(forward);
    }

    private void joinGroupChat() {
        // Offline, only a toast shows. When already joined, the chat opens without welcome text.
        // Otherwise the wait dialog shows and a join request goes out, and its result is handled
        // in the IM_JOIN_GROUP branch.
        if (NetStatusReceiver.isNetworkConnected()) {
            // 已加群，进入群聊
            if (joinedGroup) {
                openGroupChat(false);
            } else if (!TextUtils.isEmpty(groupId)) {
                // 加群
                handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                requestJoinGroup(groupId);
            }
        } else {
            TipsToast.getInstance().showError(getResources().getString(R.string.tips_no_network));
        }
    }

    /**
     * 进入群聊
     */
    private void openGroupChat(boolean isJoin) {
        if (!TextUtils.isEmpty(groupId)) {
            // The group is converted, saved through the IM manager, and the value returned by
            // saveGroup is what the chat screen receives. The welcome text is passed only when
            // isJoin is true.
            Group2 group2 = IMModelConverter.toGroupEntity(imGroup);
            IMDetailActivity.startGroupChat(HouseDetailActivity.this, ImManager.getInstance().getUserInfoTaskManager().saveGroup(group2),
                    isJoin ? welcomeText : "", houseInfo.getName());
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        // The base class handles the response first. This override then branches on the request's
        // tag.
        super.onHttpRecvOK(request, data);
        HttpTag httpTag = request.getTag();

        if (HttpTag.HOUSE_DETAIL.equals(httpTag)) {
            // A null detail sends the no-data message and leaves houseInfo unchanged.
            HouseInfo houseInfo = (HouseInfo) data;
            if (null != houseInfo) {
                this.houseInfo = houseInfo;
                handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
            } else {
                handler.sendEmptyMessage(MSG_LOAD_NONDATA);
            }
        } else if (HttpTag.HOUSE_COMMENT_LIST.equals(httpTag)) {
            HouseCommentListPojo res = (HouseCommentListPojo ) data;
            // A missing payload returns here, and no handler message is sent for this response.
            if (res == null || res.getData() == null) {
                return;
            }

            commentData = res.getData();
            // The server total drives totalPages and the tab label after a comment is posted. It
            // can differ from comments.size().
            totalComments = commentData.getTotal();

            List<com.tencent.qqhouse.model.pojo.HouseComment> items = res.getData().getList();
            if (null != items) {
                // A page-1 response replaces the list, which covers a retry or a filter change.
                // Later pages append. A null item list leaves comments as they were.
                if (pageIndex == 1) {
                    comments.clear();
                }

                if (!items.isEmpty()) {
                    for (com.tencent.qqhouse.model.pojo.HouseComment item : items) {
                        if (item != null) {
                            // Each raw item is converted and kept only if verify passes, so a page
                            // can add fewer comments than it returned.
                            HouseComment comment = HouseComment.convert(item);
                            if (HouseComment.verify(comment)) {
                                comments.add(comment);
                            }
                        }
                    }
                }
            }

            // The choice depends on the whole accumulated list. A later page that adds nothing
            // still sends the success message when earlier comments exist.
            if (comments.size() != 0) {
                handler.sendEmptyMessage(MSG_COMMENT_LOAD_SUCCESS);
            } else {
                handler.sendEmptyMessage(MSG_COMMENT_LOAD_NON_DATA);
            }

        } else if (HttpTag.COLLECT_HOUSE_STATUS.equals(httpTag)) {//获取是否收藏
            CollectStatusResult res = (CollectStatusResult) data;
            if (res != null && res.getData() != null) {
                CollectStatus collectStatus = res.getData();
                collectFid = collectStatus.getFid();
                // An iscollect value of 1 means collected, and any other value means not
                // collected. The fid is stored in both cases.
                if (collectStatus.getIscollect() == 1) {
                    collected = true;
                    headPicView.setCollectBtnBackground(R.drawable.btn_house_detail_already_collect);
                    infoView.setInfromMeBackgroud(R.drawable.ic_checkbox_tongzhi_on);
                } else {
                    collected = false;
                    headPicView.setCollectBtnBackground(R.drawable.btn_house_detail_collect);
                    infoView.setInfromMeBackgroud(R.drawable.ic_checkbox_tongzhi_off);
                }
            }

        } else if (HttpTag.COLLECT_HOUSE.equals(httpTag)) {//进行收藏
            CollectStatusResult res = (CollectStatusResult) data;
            if (res != null && res.getData() != null) {
                // Storing the new fid lets a later cancel target the record that was just created.
                collectFid = res.getData().getFid();
                handler.post(collectSuccessTask);
            } else {
                handler.post(collectFailedTask);
            }
        } else if (HttpTag.COLLECT_HOUSE_MOD.equals(httpTag)) {//修改收藏状态
            BaseResponse baseResponse = (BaseResponse) data;
            // Only status 100 counts as a successful cancel. A null response or any other status
            // runs the failure task.
            if (baseResponse != null && baseResponse.getStatus() == 100) {
                handler.post(cancelSuccessTask);
            } else {
                handler.post(cancelFailedTask);
            }
        } else if (HttpTag.IM_CHECK_GROUP_STATE.equals(httpTag)) {
            IMCommonState state = (IMCommonState) data;
            if (state != null) {
                // State 1 marks the group as joined and updates both buttons. Any other state only
                // clears the flag and leaves the buttons unchanged.
                if (state.getData().getState() == 1) {
                    joinedGroup = true;
                    setJoinGroupState(joinedGroup);
                } else {
                    joinedGroup = false;
                }
            }
        } else if (HttpTag.IM_JOIN_GROUP.equals(httpTag)) {
            IMCommonState state = (IMCommonState) data;
            if (state != null) {
                int res = state.getData().getState();
                welcomeText = state.getData().getWelcome();
                // The dialog is hidden before branching, so it closes on both the success path and
                // the failure path.
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                // 加群成功
                if (res == 1) {
                    joinedGroup = true;
                    setJoinGroupState(joinedGroup);
                    updateGroupPersonNum(true);
                    openGroupChat(true);        // 进入群聊窗口
                } else {
                    joinedGroup = false;
                    TipsToast.getInstance().showWarning(getString(R.string.house_detail_join_im_group_fail));
                }
            }
        } else  if (HttpTag.MAKE_HOUSE_COMMENT_LIKE.equals(httpTag)) {
            BaseResponse res = (BaseResponse) data;
            // The position is the Integer stored when the like request was built. The bounds check
            // below skips any position outside the current list.
            int position = (Integer)request.getExtraInfo();
            handler.sendEmptyMessage(MSG_HIDE_DIALOG);
            if (res != null) {
                // Retcode 0 raises the like count of that comment by one. Retcode 201 shows a
                // specific warning. Any other retcode is ignored.
                if (res.getRetcode() == 0) {
                    int count = 0;
                    if (position >= 0 && position < comments.size()) {
                        count = comments.get(position).getLikeCount();
                        comments.get(position).setLikeCount(++count);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if (res.getRetcode() == 201) {
                    TipsToast.getInstance().showWarning(getString(R.string.house_comment_make_like));
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
        super.onHttpRecvError(request, errCode, errMsg);
        HttpTag httpTag = request.getTag();

        // Only ERROR_NO_CONNECT maps to the failure message. Every other error code is shown as a
        // timeout.
        if (HttpTag.HOUSE_DETAIL.equals(httpTag)) {//网络请求失败
            if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            } else {
                handler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
            }
        } else if (HttpTag.HOUSE_COMMENT_LIST.equals(httpTag)) {
            // Same mapping as above, but sent to the comment loading states.
            if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
                handler.sendEmptyMessage(MSG_COMMENT_LOAD_FAILED);
            } else {
                handler.sendEmptyMessage(MSG_COMMENT_LOAD_TIMEOUT);
            }
        } else if (HttpTag.COLLECT_HOUSE.equals(httpTag)) {//进行收藏
            handler.post(collectFailedTask);
        } else if (HttpTag.COLLECT_HOUSE_MOD.equals(httpTag)) {//修改收藏状态
            handler.post(cancelFailedTask);
        } else if (HttpTag.IM_CHECK_GROUP_STATE.equals(httpTag)) {
            // 检查群组状态失败时不做处理
        } else if (HttpTag.IM_JOIN_GROUP.equals(httpTag)) {
            // A failed join hides the wait dialog and shows the same warning as a rejected join.
            handler.sendEmptyMessage(MSG_HIDE_DIALOG);
            TipsToast.getInstance().showWarning(getString(R.string.house_detail_join_im_group_fail));
        } else if (HttpTag.MAKE_HOUSE_COMMENT_LIKE.equals(httpTag)) {
            handler.sendEmptyMessage(MSG_HIDE_DIALOG);
            TipsToast.getInstance().showWarning(getString(R.string.house_comment_make_like_fail));
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag httpTag = request.getTag();

        if (HttpTag.HOUSE_DETAIL.equals(httpTag)) {
            // A cancelled detail or comment request is shown like a no-connect failure. A
            // cancelled collect or modify request runs the matching failure task.
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        } else if (HttpTag.HOUSE_COMMENT_LIST.equals(httpTag)) {
            handler.sendEmptyMessage(MSG_COMMENT_LOAD_FAILED);
        } else if (HttpTag.COLLECT_HOUSE.equals(httpTag)) {//进行收藏
            handler.post(collectFailedTask);
        } else if (HttpTag.COLLECT_HOUSE_MOD.equals(httpTag)) {//修改收藏状态
            handler.post(cancelFailedTask);
        }
    }

    /**
     * 拨打电话对话框
     */
    public void showCallDialog(final String phoneText, final HouseDetailActivity.CallType callType) {
        // An empty number shows no dialog.
        if (!TextUtils.isEmpty(phoneText)) {
            final MessageDialog dialog = new MessageDialog(this);
            // Commas in the number text are replaced by a separator string for display. The dial
            // step below strips dashes before calling.
            dialog.setMessage(getString(R.string.new_house_confirm_call) + phoneText.replace(",", getString(R.string.new_house_turn)));
            dialog.setConfirmButton(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HouseDetailActivity.CallType.CONSULTANT.equals(callType)) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_agent_call_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    } else if (HouseDetailActivity.CallType.HOUSEDETAIL.equals(callType)) { // 电话
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_call_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    }
                    dialog.dismissSafely();
                    String phone = phoneText.replace("-", "");
                    // A SecurityException from the call is printed and ignored, and the dialog has
                    // already been dismissed by then.
                    try {
                        DeviceInfoUtils.callPhone(HouseDetailActivity.this, phone);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setCancelButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissSafely();
                }
            });
            dialog.show();
        }
    }

    /**
     * The request code tells onActivityResult which action to resume once login returns.
     */
    public void startLogin(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or post resumes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Code 200 comes from onMessageType when no user is logged in. After login it collects
            // directly and then refreshes the sign view's status.
            case 200:    //登录，又收藏
                collectHouse();
                signView.refreshSignupStatus();
                break;
            case 201:
                // Code 201 queries the collect status again instead of acting.
                requestCollectStatus(houseId);
                signView.refreshSignupStatus();
                break;
            case 202:
                signView.resumeWiiSignup();
                signView.refreshSignupStatus();
                break;
            case 203:
                // Code 203 carries the posted comment under "post_house_comment", and it is
                // inserted at the head of the list.
                HouseComment comment = (HouseComment) data.getSerializableExtra("post_house_comment");
                comments.add(0, comment);
                commentAdapter.setData(comments);
                // If the posted comment is the only one, the list was empty, so the loading area
                // is hidden with state 4.
                if (comments.size() == 1) {
                    updateLoadingState(4);
                }

                // The labels show totalComments + 1, for example 12 becomes 13. totalComments
                // itself is not changed.
                commentTabHeader.setText(String.format(getString(R.string.house_detail_tab_house_comment), String.valueOf(totalComments + 1)));
                commentTabTop.setText(String.format(getString(R.string.house_detail_tab_house_comment), String.valueOf(totalComments + 1)));

                commentAdapter.notifyDataSetChanged();
                break;
            case 204:
                signView.resumeDiscountSignup();
                break;
            case 205:
                signView.resumeHouseSignup();
                break;
            case 206:
                signView.resumeRouteSignup();
                break;
            case 207:
                commentSubmitView.submitComment();
                signView.refreshSignupStatus();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The page view is reported again only when the base class asks for a refresh on resume.
        if (getNeedsResumeRefresh()) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_pv",
                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        }
        super.onResume();

        // Each resume with a known id marks the house as read and broadcasts that fact.
        if (!TextUtils.isEmpty(houseId)) {
            HouseReadPrefs.markHouseRead(houseId);
            HouseHasReadLocalBroadcastManager.getInstance().sendHouseHasRead(houseId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != waitDialog) {
            waitDialog.dismissSafely();
        }
        // Only the three tracked requests are cancelled here. Requests sent without being stored
        // in a field are not cancelled here.
        headPicView.releaseDialog();
        if (null != pendingRequest) {
            RequestSender.cancel(pendingRequest);
            pendingRequest = null;
        }
        if (null != collectRequest) {
            RequestSender.cancel(collectRequest);
            collectRequest = null;
        }
        if (null != modifyRequest) {
            RequestSender.cancel(modifyRequest);
            modifyRequest = null;
        }
        callView.release();
        // Unregistering matches the guarded register in bindListeners, so quit events stop
        // reaching a destroyed page.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 收藏或订阅点击回调
     */
    @Override
    public void onMessageType(GetMessageType messageType) {
        this.collectType = messageType;
        // For subscribe taps, the event name depends on collected before the toggle: one name when
        // collected, the other when not.
        if (this.collectType.equals(HouseDetailActivity.GetMessageType.SUBSCRIBE)) {
            if (collected) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_subs_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            } else {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_subscanceld_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        }
        // A logged-in user toggles the state. A user who is not logged in is sent to login with
        // code 200, which collects on return.
        if (null != UserInfoCache.getInstance().getUserInfo()) {
            if (collected) {
                cancelCollect();
            } else {
                collectHouse();
            }
        } else {
            startLogin(200);
        }
    }

    private void requestCollectStatus(String houseId) {
        // The request is skipped when the city or the id is missing, and collected then stays
        // false.
        if (null == city || TextUtils.isEmpty(houseId)) {
            return;
        }
        pendingRequest = HouseRequestBuilder.buildCollectHouseStatusRequest(city.getCityid(), houseId);
        sendRequest(pendingRequest, HouseDetailActivity.this);
    }

    private void cancelCollect() {
        // The collect button is disabled before the checks. The result runnables enable it again.
        headPicView.setCollectBtnEnabled(false);
        if (null == houseInfo || null == city) {
            return;
        }
        // 加loading
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
        // Uses the fid from the status query or from the last successful collect.
        modifyRequest = HouseRequestBuilder.buildCollectHouseModRequest(city.getCityid(), collectFid, houseInfo.getId());
        sendRequest(modifyRequest, this);
    }

    /**
     * 收藏楼盘
     */
    private void collectHouse() {
        headPicView.setCollectBtnEnabled(false);
        if (null == houseInfo || null == city) {
            return;
        }
        // 加loading
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
        // The request is kept in collectRequest so that onDestroy can cancel it.
        collectRequest = HouseRequestBuilder.buildCollectHouseRequest(city.getCityid(), houseInfo.getId());
        RequestSender.send(collectRequest, HouseDetailActivity.this);
    }

    /**
     * Each runnable hides the wait dialog and re-enables the collect button. The two success
     * runnables also flip collected and swap the icons on both views.
     */
    private void initRunnables() {
        collectSuccessTask = new Runnable() {
            @Override
            public void run() {

                // The collect button and the notify checkbox are both set to the collected
                // drawables, and collected is set to true.
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                headPicView.setCollectBtnEnabled(true);
                headPicView.setCollectBtnBackground(R.drawable.btn_house_detail_already_collect);
                infoView.setInfromMeBackgroud(R.drawable.ic_checkbox_tongzhi_on);
                collected = true;

                // A collect tap reports an event and shows the collect toast. A subscribe tap
                // shows the setting toast.
                if (HouseDetailActivity.this.collectType != null) {
                    if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.COLLECT)) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_favourate_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        TipsToast.getInstance().showSuccess(getString(R.string.msg_collect_success));
                    } else if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.SUBSCRIBE)) {
                        TipsToast.getInstance().showSuccess(getString(R.string.msg_set_success));
                    }
                }

            }
        };

        collectFailedTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                headPicView.setCollectBtnEnabled(true);

                // The error text depends on which tap started the request.
                if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.COLLECT)) {
                    TipsToast.getInstance().showError(getString(R.string.msg_collect_failed));
                } else if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.SUBSCRIBE)) {
                    TipsToast.getInstance().showError(getString(R.string.msg_set_failed));
                }
            }
        };

        cancelSuccessTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                headPicView.setCollectBtnEnabled(true);
                headPicView.setCollectBtnBackground(R.drawable.btn_house_detail_collect);
                infoView.setInfromMeBackgroud(R.drawable.ic_checkbox_tongzhi_off);
                collected = false;

                // Both branches show the same success text.
                if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.COLLECT)) {
                    TipsToast.getInstance().showSuccess(getString(R.string.msg_cancel_collect_success));
                } else if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.SUBSCRIBE)) {
                    TipsToast.getInstance().showSuccess(getString(R.string.msg_cancel_collect_success));
                }
            }
        };

        cancelFailedTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                headPicView.setCollectBtnEnabled(true);

                // Both branches show the same failure text.
                if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.COLLECT)) {
                    TipsToast.getInstance().showError(getString(R.string.msg_cancel_collect_failed));
                } else if (HouseDetailActivity.this.collectType.equals(HouseDetailActivity.GetMessageType.SUBSCRIBE)) {
                    TipsToast.getInstance().showError(getString(R.string.msg_cancel_collect_failed));
                }

            }
        };
    }

    /**
     * 退群事件返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitGroupEvent(DialogEvent dialogEvent) {
        // Runs on the main thread because of its subscription mode, so it updates the views
        // directly without the handler.
        if (dialogEvent == null) {
            return;
        }
        Dialog2 dialog = dialogEvent.dialog;
        if (dialog != null) {
            // Only a dialog of type 1 whose id matches this house's group resets the joined state
            // and the member count; a house without a group, or not loaded yet, matches none.
            if (dialog.getType().intValue() == 1 && groupId != null && groupId.equals(dialog.getDialogId())) {
                joinedGroup = false;
                setJoinGroupState(joinedGroup);
                updateGroupPersonNum(false);
            }
        }
    }

}
