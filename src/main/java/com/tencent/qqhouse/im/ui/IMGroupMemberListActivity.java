/*
 * Shows a group's member list passed in through the Intent and reacts to taps on members. The from
 * value picks the mode. With 0, a tap runs permission checks and opens a one-to-one chat. With 1,
 * a tap posts the member back as a TextPayloadEvent tagged with the caller's hash code, then
 * closes the page. The activity registers on EventBus while it is alive and closes itself when an
 * UnmatchedEvent says the current account no longer matches.
 */
package com.tencent.qqhouse.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.adapter.IMGroupMemberAdapter;
import com.tencent.qqhouse.im.event.TextPayloadEvent;
import com.tencent.qqhouse.im.event.UnmatchedEvent;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMGroupMemberListActivity extends BaseActivity {
    private HouseTitleBar titleBar;
    private TextView titleView;
    /**
     * Shown in the header as given by the caller; it is not recounted from members.
     */
    private int memberCount;
    private List<IMUserNet> members = new ArrayList<>();
    private IMGroupMemberAdapter adapter;
    /**
     * 0 means open a chat, 1 means return the pick, and the default of -1 makes taps do nothing.
     */
    private int fromSource;
    /**
     * Copied into the posted event's priority field so the original caller can recognise its own
     * reply.
     */
    private int sourceHashCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_member_list);

        // initViews must run first because bindListeners uses titleBar and adapter; loadData then
        // fills the adapter.
        initViews();
        bindListeners();
        loadData();
    }

    /**
     * The Intent keys written here must match the ones loadData reads. The list is passed as
     * Serializable.
     */
    public static void start(Context context, List<IMUserNet> members, int count, int from, int hashCode) {
        Intent intent = new Intent(context, IMGroupMemberListActivity.class);
        intent.putExtra("param_im_group_members", (Serializable) members);
        intent.putExtra("param_im_group_count", count);
        intent.putExtra("from", from);
        intent.putExtra("hashCode", hashCode);
        context.startActivity(intent);
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText("成员列表");

        titleView = (TextView) findViewById(R.id.txt_im_group_top_title);
        PullToRefreshRecyclerView memberListView = (PullToRefreshRecyclerView) findViewById(R.id.lv_im_group);
        adapter = new IMGroupMemberAdapter(memberListView);
        memberListView.setAdapter(adapter);
    }

    private void bindListeners() {
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        adapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<IMUserNet>() {
            @Override
            public void onItemClick(View itemView, IMUserNet info, int groupPosition, int childPosition) {
                // The tapped position indexes the activity's members list rather than using the
                // info argument, and out-of-range positions are ignored.
                if (groupPosition > -1 && groupPosition < members.size()) {
                    IMUserNet memberBean = members.get(groupPosition);
                    if (memberBean != null) {
                        // Checks run in order: the member is the current user, the current user is
                        // muted (status 1 when the message DAO exists), the member is muted
                        // (status 1). Only when all pass does a chat open.
                        if (fromSource == 0) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                    "groupchat_headpic_clicknum", BossSDKManager.buildReportProperties(
                                            BossSDKManager.IsAuto.USER));
                            if (ImManager.getInstance().isCurrentUser(memberBean.getUserId())) {
                                TipsToast.getInstance().showError(getString(R.string.im_not_talk_to_self));
                            } else if (IMService.ImSession.messageDao != null && IMService.ImSession.messageDao.getStatus().intValue() == 1) {
                                TipsToast.getInstance().showWarning(getString(R.string.im_you_not_to_talk));
                            } else if (memberBean.getStatus() == 1) {
                                // 对方禁言了
                                TipsToast.getInstance().showWarning(getString(R.string.im_he_can_not_talk));
                            } else {
                                IMDetailActivity
                                        .startAgentChat(IMGroupMemberListActivity.this, IMUserUtils.isOnline(memberBean),
                                                memberBean, "", IMUserUtils.hasRcId(memberBean));
                            }
                        } else if (fromSource == 1) {
                            // The event's generic fields carry the pick: priority holds the
                            // caller's hash code, title the user id, and content the nickname.
                            TextPayloadEvent event = new TextPayloadEvent();
                            event.priority = sourceHashCode;
                            event.title = memberBean.getUserId();
                            event.content = memberBean.getNickName();
                            EventBus.getDefault().post(event);
                            exitPage();
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        members = (List<IMUserNet>) getIntent().getSerializableExtra("param_im_group_members");
        memberCount = getIntent().getIntExtra("param_im_group_count", 0);
        fromSource = getIntent().getIntExtra("from", -1);
        sourceHashCode = getIntent().getIntExtra("hashCode", -1);
        // For example, a count of 50 shows "全部成员共50人" even if only 20 members were passed in.
        titleView.setText("全部成员共" + memberCount + "人");
        adapter.setDataList(members);
        adapter.notifyDataSetChanged();
    }

    /**
     * The custom exit animation is applied right after finishing.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitPage runs after the default back handling so the back key also uses the custom exit
        // animation.
        exitPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindListeners.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDBChanged(UnmatchedEvent event) {
        // The page closes on the main thread when the event belongs to another account.
        if (event != null && event.isNotForCurrentAccount()) {
            finish();
        }
    }
}
