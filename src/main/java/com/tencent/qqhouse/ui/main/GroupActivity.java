/*
 * Shows the current city's group-buy routes in a list and lets the user sign up for one. On
 * creation the list is drawn from the cache manager's copy for the city and then refreshed.
 * Network replies, login and sign-up broadcasts, scroll events and button clicks all post numbered
 * messages to one handler, which alone updates the views. Signing up runs through a dialog and
 * then one of two sign-up requests, with an optional profile update first. Every outcome goes back
 * through handler codes 6 and 7.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.listener.GroupPositionListener;
import com.tencent.qqhouse.listener.StringResultListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.RouteSignUpBroadcastManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupList;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.GroupListAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.QuestionDialog;
import com.tencent.qqhouse.ui.view.SignUpDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 团购列表
 */
public class GroupActivity extends BaseActivity {
    /**
     * Turns login into a list refresh and logout into a reset of every sign-up flag; unregistered
     * in onDestroy.
     */
    private LoginLocalBroadcastManager.LoginBroadcastReceiver loginReceiver;
    /**
     * Receives sign-up success broadcasts, including the one this screen sends itself in handler
     * case 6, and forwards the group id as message 8.
     */
    private RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver routeSignUpReceiver;
    private HouseTitleBar titleBar;
    private LoadingView loadingView;
    private ListView groupListView;
    private LoadingDialog waitDialog;
    private QuestionDialog questionDialog;

    private GroupListAdapter groupAdapter;
    /**
     * Overlay showing "current index / count"; faded in while the list scrolls and faded out 1.5 s
     * after it stops.
     */
    private ViewGroup numContainer;
    private TextView curIndexText;
    private TextView countText;
    /**
     * Backing list shared by the adapter and the handler; cleared and refilled in place, never
     * replaced, so the adapter's data and this field stay the same object.
     */
    private List<Group> groups;                         //团购列表
    /**
     * Registered with the cache manager in bindListeners and removed in onDestroy; it reacts only
     * to KFT_LIST requests.
     */
    private HttpCallback groupListCallback;             //团购列表Http请求Callback

    /**
     * Set in loadCachedGroups; while it is null no list is loaded and no sign-up request is sent.
     */
    private City city;
    /**
     * Set by the adapter's sign-up click and read by the sign-up requests, so a sign-up needs a
     * prior click.
     */
    private Group selectedGroup;
    /**
     * Position passed by the adapter; handler case 6 uses it as an index into groups, so it must
     * match that list's order.
     */
    private int selectedIndex;

    private Animation textInAnim;
    private Animation textOutAnim;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Views and dialogs must exist before listeners are bound and before any cached data is
        // shown, hence this order.
        initViews();
        bindListeners();
        registerReceivers();
        // Runs last because it posts messages whose handling touches the views and adapter built
        // above.
        loadCachedGroups();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.group_activity_title_bar);
        titleBar.setTitleTextResource(R.string.title_group);
        titleBar.setQuestionVisible(true);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        groupListView = (ListView) findViewById(R.id.lv_group);
        // Starts empty so the error cases (4 and 5) can tell "nothing shown yet" from "cached list
        // on screen".
        groups = new ArrayList<>();
        groupAdapter = new GroupListAdapter(this);
        groupListView.setAdapter(groupAdapter);
        numContainer = (ViewGroup) findViewById(R.id.num_container);
        curIndexText = (TextView) findViewById(R.id.txt_cur_index);
        countText = (TextView) findViewById(R.id.txt_count);
        waitDialog = new LoadingDialog(this);
        textInAnim = AnimationUtils.loadAnimation(this, R.anim.text_in_alpha);
        textOutAnim = AnimationUtils.loadAnimation(this, R.anim.text_out_alpha);
        questionDialog = new QuestionDialog(this);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        titleBar.setQuestionListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (questionDialog != null) {
                    questionDialog.show();
                }
            }
        });
        groupAdapter.setOnSignupClickListener(new GroupPositionListener() {

            @Override
            public void onGroupPosition(final Group group, int popWindowPos) {
                //未登录并且报名方式为登录后，要求无论如何拉起登录界面
                selectedGroup = group;
                selectedIndex = popWindowPos;
                // Login is forced only when no user is cached and the sign-up type is "1"; any
                // other type lets an anonymous user sign up by mobile number. 206 is the request
                // code that onActivityResult matches to reopen the dialog.
                if (UserInfoCache.getInstance().getUserInfo() == null && "1".equals(DataCache.getSignUpType())) {
                    startLoginForResult(206);
                } else {
                    showSignupDialog();
                }
            }
        });
        groupAdapter.setOnHouseClickListener(new StringResultListener() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(GroupActivity.this, HouseDetailActivity.class);
                intent.putExtra("house_id", result);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
            }
        });
        // Returns false so the ListView still handles the touch; this only refreshes the index
        // text.
        groupListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // Adding 0.5 before the int cast rounds the coordinate, for example 120.6 becomes
                // 121.
                int x = (int) (ev.getX() + 0.5f);                            //触点位置的X坐标
                int y = (int) (ev.getY() + 0.5f);                            //触点位置的Y坐标
                // Off any row this is -1, so the text reads "0". A touch on the third row gives
                // position 2 and shows "3".
                int itemId = groupListView.pointToPosition(x, y);      //计算点击的位置
                curIndexText.setText(String.valueOf(itemId + 1));
                return false;
            }
        });
        // listview滑动中显示当前房源序号
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // With zero or one item the overlay is never shown or hidden.
                if (groupAdapter.getCount() > 1) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Removing the pending 11 first keeps only one hide pending, so the
                        // overlay hides 1.5 s after the last stop.
                        handler.removeMessages(11);
                        handler.sendEmptyMessageDelayed(11, 1500L);
                    } else {
                        handler.removeMessages(11);
                        // Fades in only when hidden; visibility becomes VISIBLE only when the
                        // fade-in ends, so a second scroll during the fade restarts it.
                        if (numContainer.getVisibility() != View.VISIBLE) {
                            numContainer.clearAnimation();
                            numContainer.startAnimation(textInAnim);
                            // Attached after startAnimation and replaced on each fade-in; it still
                            // fires because the animation ends later.
                            textInAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    numContainer.setVisibility(View.VISIBLE);
                                    numContainer.clearAnimation();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Message 1 shows the loading state and 10 starts the request; both go to the same
                // handler, so they run in that order.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(10);
            }
        });
        groupListCallback = new HttpCallback() {
            @Override
            public void onHttpRecvOK(final HttpRequest request, final Object result) {
                HttpTagDispatch.HttpTag tag = request.getTag();
                if (HttpTagDispatch.HttpTag.KFT_LIST.equals(tag)) {
                    GroupList groupList = (GroupList) result;
                    // A reply with routes does not fill the list from the reply object. The list
                    // is rebuilt from the cache manager's copy for the city, and nothing changes
                    // if that copy is missing.
                    if (groupList != null && groupList.getRoutes() != null && groupList.getRoutes().length > 0) {
                        GroupList cachedGroupList = GroupCacheManager.getInstance().getGroupList(city);
                        if (cachedGroupList != null && cachedGroupList.getRoutes() != null) {
                            groups.clear();
                            Collections.addAll(groups, cachedGroupList.getRoutes());
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // A null reply, or one with no routes, shows the empty state even when a
                        // cached list is on screen.
                        handler.sendEmptyMessage(3);
                    }
                }
            }

            @Override
            public void onHttpRecvError(final HttpRequest request, final HttpCode errorCode, final String msg) {
                HttpTagDispatch.HttpTag tag = request.getTag();
                if (HttpTagDispatch.HttpTag.KFT_LIST.equals(tag)) {
                    // Only ERROR_NO_CONNECT maps to the no-network message 4; every other error,
                    // and a cancellation, maps to 5.
                    if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            }

            @Override
            public void onHttpRecvCancelled(final HttpRequest request) {
                HttpTagDispatch.HttpTag tag = request.getTag();
                if (HttpTagDispatch.HttpTag.KFT_LIST.equals(tag)) {
                    handler.sendEmptyMessage(5);
                }
            }
        };
        // Registered after the callback exists; the refresh started by requestGroups is expected
        // to report through it.
        GroupCacheManager.getInstance().addListener(groupListCallback);
    }

    private void registerReceivers() {
        //登录广播
        loginReceiver = new LoginLocalBroadcastManager.LoginBroadcastReceiver() {

            @Override
            protected void onLogin() {
                // A new login may change sign-up states, so the list is requested again.
                handler.sendEmptyMessage(10);
            }

            @Override
            protected void onLogout() {
                handler.sendEmptyMessage(9);
            }
        };
        LoginLocalBroadcastManager.getInstance().registerReceiver(loginReceiver);
        //报名成功广播
        routeSignUpReceiver = new RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver() {

            @Override
            protected void onSignUpSuccess(Context context, Intent intent) {
                // Only the id travels in the message; matching it against the list happens on the
                // handler in case 8.
                String group_id = intent.getStringExtra("group_id");
                Message msg = new Message();
                msg.what = 8;
                msg.obj = group_id;
                handler.sendMessage(msg);

            }
        };
        RouteSignUpBroadcastManager.getInstance().registerReceiver(routeSignUpReceiver);
    }

    //读取缓存中的团购列表
    private void loadCachedGroups() {
        // With no current city neither the cache nor the network is used, and the list stays empty
        // with no loading state.
        city = DataCache.getCurrentCity();
        if (city != null) {
            GroupList cachedGroupList = GroupCacheManager.getInstance().getGroupList(city);
            if (cachedGroupList != null && cachedGroupList.getRoutes() != null) {
                groups.clear();
                Collections.addAll(groups, cachedGroupList.getRoutes());
                // Cached data is shown first; message 10 is posted after it, so the refresh always
                // starts after that display.
                handler.sendEmptyMessage(2);
            }
            handler.sendEmptyMessage(10);
        }
    }

    //请求团购列表
    private void requestGroups() {
        // Sends no list reply to this activity directly; results come back through
        // groupListCallback.
        GroupCacheManager.getInstance().refreshForCity(city);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering both receivers and the cache listener stops callbacks from posting to a
        // destroyed screen.
        LoginLocalBroadcastManager.getInstance().unregisterReceiver(loginReceiver);
        RouteSignUpBroadcastManager.getInstance().unregisterReceiver(routeSignUpReceiver);
        GroupCacheManager.getInstance().removeListener(groupListCallback);
        releaseResources();
    }

    //显示提交成功提示框
    private void showSignupSuccessDialog() {
        // Skipped while finishing, so no dialog is attached to a window that is going away.
        if (!isFinishing()) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setSuccess(true);
            dialog.setMessage(getString(R.string.msg_signup_group_success));
            dialog.setConfirmButton(getString(R.string.dialog_btn_know), new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dialog.dismissSafely();
                }
            });
            dialog.show();
        }
    }

    //隐藏序号
    private void hideNumContainer() {
        numContainer.clearAnimation();
        numContainer.startAnimation(textOutAnim);
        // Only at the end of the fade-out does the overlay become GONE, which lets the scroll
        // listener fade it in again.
        textOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                numContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Receives replies to the sign-up and profile requests, since they are sent with this activity
     * as the callback.
     */
    @Override
    public void onHttpRecvOK(final HttpRequest request, final Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(httpTag)) {
            BaseResponse response = (BaseResponse) result;
            // Status 100 is the only status treated as success; a null reply or any other status
            // ends in message 7.
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(6);
            } else {
                handler.sendEmptyMessage(7);
            }
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(httpTag)) {
            BaseResponse response = (BaseResponse) result;
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(6);
            } else {
                handler.sendEmptyMessage(7);
            }
        } else if (HttpTagDispatch.HttpTag.UPDATE_USER.equals(httpTag)) {
            BaseResponse response = (BaseResponse) result;
            if (response != null && response.getStatus() == 100) {
                // A successful profile update is not the end of the flow; it chains into the route
                // sign-up, whose reply lands in the SIGNUP_ROUTES branch.
                submitSignupWithUserInfo();
            } else {
                handler.sendEmptyMessage(7);
            }
        }
    }

    @Override
    public void onHttpRecvError(final HttpRequest request, final HttpCode errorCode, final String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        // Every failure of the three sign-up related requests gives the same outcome, message 7,
        // which closes the wait dialog and shows the error toast.
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(httpTag)) {
            handler.sendEmptyMessage(7);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(httpTag) || HttpTagDispatch.HttpTag.UPDATE_USER.equals(httpTag)) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onHttpRecvCancelled(final HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        // A cancelled request is handled like an error, so the wait dialog never stays open.
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(httpTag)) {
            handler.sendEmptyMessage(7);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(httpTag) || HttpTagDispatch.HttpTag.UPDATE_USER.equals(httpTag)) {
            handler.sendEmptyMessage(7);
        }
    }

    //显示团购报名框
    private void showSignupDialog() {
        // A new dialog is built each time, so listeners from an earlier dialog are not reused.
        final SignUpDialog signUpDialog = new SignUpDialog(this);
        signUpDialog.setOnMobileChangeListener(new SignUpDialog.OnMobileChangeListener() {

            @Override
            public void onMobileChanged(boolean isChanged) {
                // Name and mobile are read from DataCache, so the dialog is expected to have
                // stored them before calling back.
                NameAndMobile info = DataCache.getNameAndMobile();
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    //未登录是以手机号的方式业务报名
                    requestSignup(info);
                } else {
                    // For a logged-in user, a changed number triggers a profile update before
                    // signing up; an unchanged one signs up at once.
                    if (isChanged) {
                        requestUserProfile();
                    } else {
                        submitSignupWithUserInfo();
                    }
                }
            }
        });
        signUpDialog.show();
    }

    //手机报名
    private void requestSignup(final NameAndMobile info) {
        // Without a city or a selected group nothing is sent and no wait dialog appears.
        if (city != null && selectedGroup != null) {
            // The wait dialog opened here is closed by message 1002, which cases 6 and 7 post.
            handler.sendEmptyMessage(1001);
            RequestSender.send(HouseRequestBuilder.buildMobileSignupRoutesRequest(city.getCityid(), selectedGroup.getRid(), selectedGroup.getKftid(), info), this);
        }
    }

    //提交报名（用户信息）
    private void submitSignupWithUserInfo() {
        if (city != null && selectedGroup != null) {
            // Re-reads the stored name and mobile, because this can also run after a profile
            // update.
            NameAndMobile info = DataCache.getNameAndMobile();
            handler.sendEmptyMessage(1001);
            RequestSender.send(HouseRequestBuilder.buildSignupRoutesRequest(city.getCityid(), selectedGroup.getRid(), selectedGroup.getKftid(), info), this);
        }
    }

    //更新用户资料
    private void requestUserProfile() {
        // Shows no wait dialog itself; one appears only when the following sign-up request is
        // sent.
        RequestSender.send(HouseRequestBuilder.buildUpdateUserRequest(DataCache.getNameAndMobile(), null), this);
    }

    /**
     * Dismisses both dialogs and cancels both fade animations so none outlive the activity.
     */
    private void releaseResources() {
        if (waitDialog != null) {
            waitDialog.dismissSafely();
        }
        if (questionDialog != null) {
            questionDialog.dismissSafely();
        }
        if (textInAnim != null) {
            textInAnim.cancel();
        }

        if (textOutAnim != null) {
            textOutAnim.cancel();
        }
    }

    /**
     * Built as a field initializer, so it exists before onCreate posts any message. Each message
     * code stands for one UI state change, as named in the case comments.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            switch (message.what) {
                case 1: // 开始加载团购列表
                    loadingView.setVisibility(View.VISIBLE);
                    // The numbers passed to setState pick LoadingView modes; this code uses 3 for
                    // loading, 4 when done, 2 for an error and 10 for empty.
                    loadingView.setState(3);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 2: // 团购列表加载成功
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    groupListView.setVisibility(View.VISIBLE);
                    curIndexText.setText("1");
                    // Counter shows, for example, "1" and "/8" for eight routes; the touch
                    // listener then updates the first number.
                    countText.setText("/" + groups.size());
                    groupAdapter.setData(groups);
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 5: // 团购列表加载失败
                    // An error covers the screen only when nothing is shown yet; with a cached
                    // list, the list stays visible.
                    if (groups == null || groups.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        // Every non-connection failure, cancellation included, is shown with the
                        // timeout error state.
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        groupListView.setVisibility(View.GONE);
                    }
                    break;
                case 3: // 团购列表为空
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(10);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 4: // 无网络连接
                    if (groups == null || groups.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                        groupListView.setVisibility(View.GONE);
                    }
                    break;
                case 10: // 请求团购列表
                    requestGroups();
                    break;
                case 1001: // 显示等待框
                    // The isShowing check keeps two quick requests from opening the dialog twice.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002: // 关闭等待框
                    if (waitDialog != null) {
                        waitDialog.dismissSafely();
                    }
                    break;
                case 6: // 报名成功
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_baomingsuccess_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    handler.sendEmptyMessage(1002);
                    showSignupSuccessDialog();
                    // The route id is taken from groups at selectedIndex, not from selectedGroup,
                    // so the two must point at the same route.
                    String rid = groups.get(selectedIndex).getRid();
                    GroupCacheManager.getInstance().updateSignupStatus(rid, 1);
                    // The broadcast also comes back to this screen's own receiver as message 8,
                    // which sets the flag and increments the count in the shown list.
                    RouteSignUpBroadcastManager.getInstance().sendSignUpSuccess(rid);
                    UserOperationEvent event = new UserOperationEvent(UserOperationEvent.OperationType.SignInSuccess);
                    EventBus.getDefault().post(event);
                    break;
                case 7: // 报名失败
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.msg_signup_failed));
                    break;
                case 11: // 隐藏序号
                    hideNumContainer();
                    break;
                case 8: // 收到报名成功广播
                    String group_id_rid = (String) message.obj;
                    for (int i = 0; i < groups.size(); i++) {
                        Group group = groups.get(i);
                        // Matches the first route with the broadcast id and stops there; a null id
                        // matches nothing.
                        if (group_id_rid != null && group_id_rid.equals(group.getRid())) {
                            group.setSignupstatus(1);
                            // The count is kept as a string: "12" becomes 13 and is stored as
                            // "13". A non-numeric value makes Integer.valueOf throw.
                            int signednum = Integer.valueOf(group.getSignednum()) + 1;
                            group.setSignednum(signednum + "");
                            groupAdapter.setData(groups);
                            groupAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case 9: // 退出登录，重置报名状态
                    // Logout clears the flag on every route in the shown list. resetSignupStatus
                    // then clears it in the cache manager too, so cached data used later matches.
                    for (int i = 0; i < groups.size(); i++) {
                        Group group = groups.get(i);
                        group.setSignupstatus(0);
                    }
                    groupAdapter.setData(groups);
                    groupAdapter.notifyDataSetChanged();
                    GroupCacheManager.getInstance().resetSignupStatus();
                    break;
            }
            return true;
        }
    });

    // 跳转到登陆界面
    public void startLoginForResult(int from) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The request code comes back in onActivityResult; only 206 is acted on there.
        startActivityForResult(intent, from);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If login is cancelled the dialog is not reopened and the chosen group stays selected,
        // unused.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 206:
                    showSignupDialog();
                    break;
            }
        }

    }
}
