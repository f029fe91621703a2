/*
 * Shows the settings screen for one IM group. It reads the group id from the launching intent,
 * requests the group info, and fills in the title, the member count, a five-column grid of up to
 * ten member portraits and the message switch. Network replies arrive in onHttpRecvOK and
 * onHttpRecvError. These store the results in fields and then post message codes to the weak
 * handler, which is the only place the loading view, root layout and wait dialog are toggled. The
 * quit button shows the wait dialog before sending the quit request, and a successful reply
 * returns RESULT_OK to the caller and closes the screen. EventBus subscribers keep silentState in
 * step with the group's silent setting and close the screen when an UnmatchedEvent is not for the
 * current account.
 */
package com.tencent.qqhouse.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.adapter.GroupMemberAdapter;
import com.tencent.qqhouse.im.event.NameFlagEvent;
import com.tencent.qqhouse.im.event.UnmatchedEvent;
import com.tencent.qqhouse.im.manager.GroupMemberListCacheManager;
import com.tencent.qqhouse.im.model.net.IMCommonState;
import com.tencent.qqhouse.im.model.net.IMGroupInfo;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialogFragment;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.SlideSwitch;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.webview.ui.YunTuCaoActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群设置界面
 */
public class IMGroupSettingActivity extends BaseActivity {
    private HouseTitleBar titleBar;
    private SlideSwitch messageSwitch;
    private RecyclerView portraitsList;
    /**
     * Holds every member from the group-info reply. The grid shows at most the first ten, while
     * the member list screen receives the whole list.
     */
    private List<IMUserNet> members = new ArrayList<>();
    /**
     * Group size taken from the reply's count rather than from members.size(). It is shown in both
     * the title and the member row.
     */
    private int memberCount;
    /**
     * A value of 1 corresponds to the switch being on. It is set from the reply and from
     * NameFlagEvent, and the switch listeners compare against it to skip calls that would not
     * change anything.
     */
    private int silentState;
    private String groupId;

    private LoadingView loadingView;
    private LinearLayout rootLayout;
    private RelativeLayout memberLayout;
    private RelativeLayout feedbackLayout;
    private TextView memberCountText;

    private Button quitButton;

    private LoadingDialogFragment waitDialog;

    private GroupMemberAdapter memberAdapter;

    /**
     * Every loading, success, error and wait-dialog change goes through these codes. Network
     * callbacks therefore only update fields and post a code, and returning true marks each
     * message as handled.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    rootLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);

                    break;
                case 103:
                    rootLayout.setVisibility(View.VISIBLE);
                    loadingView.setState(0);
                    loadingView.setVisibility(View.GONE);
                    titleBar.setTitleText("聊天信息(" + memberCount + ")");
                    memberCountText.setText("全部群成员(" + memberCount + ")");
                    // This only turns the switch on; a state of 0 leaves the switch as the layout
                    // created it.
                    if (silentState == 1) {
                        messageSwitch.setState(true);
                    }

                    // The grid has five columns, so capping at ten gives two rows. For example, 23
                    // members show members.subList(0, 10), which is a view of the first ten, while
                    // memberCount still reads 23.
                    if (members.size() > 10) {
                        memberAdapter.setDataList(members.subList(0, 10));
                    } else {
                        memberAdapter.setDataList(members);
                    }

                    memberAdapter.notifyDataSetChanged();
                    break;
                case 104:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    break;
                case 105:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    break;
                case 1001:
                    waitDialog.show(getSupportFragmentManager(), "");
                    break;
                case 1002:
                    // Dismissing while allowing state loss lets the quit reply close the dialog
                    // even if the activity state has already been saved.
                    waitDialog.dismissAllowingStateLoss();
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
        setContentView(R.layout.activity_im_group_setting);
        // Views must be bound before initListeners attaches listeners to them. loadData runs last
        // so the first request starts only once the reply handling is ready.
        startLoginActivity();
        initListeners();
        loadData();
    }

    /**
     * Binds every view field, sets up the five-column portrait grid with its adapter, and creates
     * the wait dialog used by codes 1001 and 1002.
     */
    private void startLoginActivity() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        rootLayout = (LinearLayout) findViewById(R.id.llt_setting_root);
        portraitsList = (RecyclerView) findViewById(R.id.activity_im_group_setting_portraits);
        memberLayout = (RelativeLayout) findViewById(R.id.rlt_im_group_member);
        memberCountText = (TextView) findViewById(R.id.txt_im_group_member);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rlt_suggestion_feedback);
        messageSwitch = (SlideSwitch) findViewById(R.id.ssh_im_group_message);
        quitButton = (Button) findViewById(R.id.btn_quit_im_group);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        portraitsList.setLayoutManager(layoutManager);
        memberAdapter = new GroupMemberAdapter(portraitsList);
        portraitsList.setAdapter(memberAdapter);
        waitDialog = LoadingDialogFragment.newInstance(getString(R.string.dialog_wait_msg));
    }

    private void initListeners() {
        // Registration happens here even when loadData later finishes for a missing id; onDestroy
        // unregisters in every case.
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        memberAdapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<IMUserNet>() {
            @Override
            public void onItemClick(View itemView, IMUserNet item, int which, int extra) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_headpic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // A chat opens only if the tapped member is not the current user, the session's
                // message DAO status is not 1, and the member's status is not 1. Otherwise a toast
                // explains which check failed.
                if (ImManager.getInstance().isCurrentUser(item.getUserId())) {
                    TipsToast.getInstance().showError(getString(R.string.im_not_talk_to_self));
                } else if (IMService.ImSession.messageDao != null && IMService.ImSession.messageDao.getStatus() == 1) {
                    TipsToast.getInstance().showWarning(getString(R.string.im_you_not_to_talk));
                } else if (item.getStatus() == 1) {
                    TipsToast.getInstance().showWarning(getString(R.string.im_he_can_not_talk));
                } else {
                    IMDetailActivity.startAgentChat(IMGroupSettingActivity.this, IMUserUtils.isOnline(item), item, "", IMUserUtils.hasRcId(item));
                }
            }
        });

        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_allmemb_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Passes the full member list, the server count, and this activity's hash code as
                // the caller identity.
                IMGroupMemberListActivity.start(IMGroupSettingActivity.this, members, memberCount, 0, hashCode());
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_tucao_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Without cached user info, the login screen opens with request code 101, and
                // onActivityResult opens the feedback page once login returns RESULT_OK.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openTucao();
                } else {
                    gotoLogin(101);
                }
            }
        });
        messageSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_nomes_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // The silent request is sent only when the switch differs from the known state.
                // silentState itself changes only when NameFlagEvent confirms the setting.
                if (silentState != 1) {
                    ImManager.getInstance().getMessageTaskManager().setGroupSilent(groupId, true);
                }

            }

            @Override
            public void onSwitchOff() {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_nomes_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                if (silentState != 0) {
                    ImManager.getInstance().getMessageTaskManager().setGroupSilent(groupId, false);
                }
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is posted before the request, and every quit reply path, success
                // or error, posts 1002 to close it.
                handler.sendEmptyMessage(1001);
                quitGroup();
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state again and repeats the same group-info request.
                handler.sendEmptyMessage(102);
                requestGroupInfo();
            }
        });
    }

    private void loadData() {
        // Without a group id no request is made and the screen closes at once.
        groupId = getIntent().getStringExtra("param_im_group_id");
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        handler.sendEmptyMessage(102);
        requestGroupInfo();
    }


    private void requestGroupInfo() {
        // Passing this as the callback routes the reply to onHttpRecvOK or onHttpRecvError, which
        // tell the requests apart by tag.
        RequestSender.send(HouseRequestBuilder.buildImGetGroupInfoRequest(groupId), this);
    }

    private void quitGroup() {
        RequestSender.send(HouseRequestBuilder.buildImQuitGroupRequest(groupId), this);
    }

    private void openTucao() {
        startActivity(new Intent(this, YunTuCaoActivity.class));
    }

    private void gotoLogin(int backActionCode) {
        // The request code is matched in onActivityResult to resume the action that required
        // login.
        startActivityForResult(new Intent(this, LoginActivity.class), backActionCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed logins fall through without opening anything.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    openTucao();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.IM_GET_GROUP_INFO.equals(tag)) {
            IMGroupInfo groupResult = (IMGroupInfo) result;
            if (groupResult != null) {
                IMGroupInfo.DataBean data = groupResult.getData();
                // Members are appended, so the list grows by each successful reply. The data is
                // also cached under the request's extra info as the key.
                members.addAll(data.getMembers());
                memberCount = data.getCount();
                silentState = data.getSilent();
                handler.sendEmptyMessage(103);
                GroupMemberListCacheManager.INSTANCE.cache((String) request.getExtraInfo(), data);
            }
        } else if (HttpTagDispatch.HttpTag.IM_QUIT_GROUP.equals(tag)) {
            IMCommonState imCommonState = (IMCommonState) result;
            // A retcode of 0 counts as success. The local group is deleted only when the inner
            // state is also 0, but the caller gets RESULT_OK with is_quit_im_group in either case.
            if (imCommonState != null && imCommonState.getRetcode() == 0) {
                if (imCommonState.getData().getState() == 0) {
                    ImManager.getInstance().getMessageTaskManager().deleteGroup(groupId);
                }
                handler.sendEmptyMessage(1002);
                Intent intent = new Intent(this, IMDetailActivity.class);
                intent.putExtra("is_quit_im_group", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                handler.sendEmptyMessage(1002);
                TipsToast.getInstance().showError("删除失败，请稍后再试！");
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.IM_GET_GROUP_INFO.equals(tag)) {
            // A missing connection posts 104; every other error, not only timeouts, posts 105 and
            // shows the timeout error state.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(104);
            } else {
                handler.sendEmptyMessage(105);
            }
        } else if (HttpTagDispatch.HttpTag.IM_QUIT_GROUP.equals(tag)) {
            handler.sendEmptyMessage(1002);
            TipsToast.getInstance().showError("网络错误，删除失败，请稍后再试！");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMGroupSilentSettedEvent(NameFlagEvent event) {
        if (event == null) {
            return;
        }
        String groupId = event.getDisplayValue();
        boolean isOpen = event.isEnabled();
        // Events for other groups, or with an empty id, are ignored. This updates only the field,
        // not the switch position.
        if (!TextUtils.isEmpty(this.groupId) && !TextUtils.isEmpty(groupId)
                && this.groupId.equals(groupId)) {
            silentState = isOpen ? 1 : 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDBChanged(UnmatchedEvent event) {
        // Closes the screen when the event reports data that is not for the current account.
        if (event != null && event.isNotForCurrentAccount()) {
            finish();
        }
    }
}
