/*
 * Lets the user pick one of the IM data manager's chats and share a house into it. start puts the
 * SearchHouse into an intent extra, and onCreate reads it back. The adapter draws each chat row
 * according to the chat's type. Tapping a row opens a ShareHouseDialog, and its share button
 * records a tracking event, opens the chat detail screen with the house, then closes this screen.
 */
package com.tencent.qqhouse.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.HotfixManager;
import com.tencent.qqhouse.im.IMManager;
import com.tencent.qqhouse.im.database.ChatItem;
import com.tencent.qqhouse.im.database.GroupInfo;
import com.tencent.qqhouse.im.database.UnreadInfo;
import com.tencent.qqhouse.im.view.ShareHouseDialog;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.tencent.qqhouse.pulltorefreshrecyclerview.RecyclerViewHolder;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;

import java.util.List;

public class IMShareHouseDialogActivity extends BaseActivity {

    /**
     * The context must be an Activity: the cast needed for the slide-in-from-bottom animation runs
     * after startActivity has already been called.
     */
    public static void start(Context context, SearchHouse searchHouse) {
        Intent intent = new Intent(context, IMShareHouseDialogActivity.class);
        // This key must match the one onCreate reads with getSerializableExtra.
        intent.putExtra("search_house_by_share", searchHouse);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    /**
     * Set once in onCreate from the intent, then handed to every dialog and detail screen opened
     * from this activity; it is null if the extra was never put.
     */
    private SearchHouse searchHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_share_house_dialog);
        searchHouse = (SearchHouse) getIntent().getSerializableExtra("search_house_by_share");

        HouseTitleBar titleBar = (HouseTitleBar) findViewById(R.id.activity_im_share_house_dialog_title_bar);
        titleBar.init();
        titleBar.setTitleText("选择群或好友");
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        PullToRefreshRecyclerView pullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.activity_im_share_house_dialog_recyclerView);
        // The chat list is read only here, so nothing in this class reloads it while the screen is
        // open.
        List<ChatItem> chatItemList = IMManager.getInstance().getDataManager().getChatItems();
        ShareHouseAdapter adapter = new ShareHouseAdapter(pullToRefreshRecyclerView);
        adapter.setData(chatItemList);
        pullToRefreshRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ChatItem>() {
            @Override
            public void onItemClick(View view, final ChatItem data, int position, int viewType) {
                // Each tap builds a new dialog carrying the tapped chat's name and the shared
                // house.
                ShareHouseDialog shareGroupDialog = new ShareHouseDialog(IMShareHouseDialogActivity.this, searchHouse, data.getName(), 0);
                shareGroupDialog.setOnShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BossSDKManager.trackCustomEvent(HotfixManager.getInstance().getAppKey(),
                                "housedetail_liaotianshare_success_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        // Group chats (type 2) take their notify and secret flags from the group's
                        // stored info, while single chats (type 1) pass false for both.
                        if (data.getType() == 2) {
                            GroupInfo groupInfo = IMManager.getInstance().getDataManager().getGroupInfo(data.getGroupId());
                            IMDetailActivity.start(IMShareHouseDialogActivity.this, groupInfo.isNotifyEnabled(), groupInfo.isSecret(), data.getId(), searchHouse);
                        } else if (data.getType() == 1) {
                            IMDetailActivity.start(IMShareHouseDialogActivity.this, false, false, data.getId(), searchHouse);
                        }
                        // This runs for every type, so the picker closes even when neither branch
                        // opened a detail screen.
                        finish();
                    }
                });
                shareGroupDialog.show();
            }
        });
    }

    /**
     * Binds chat items into a single row layout; viewType does not change the layout.
     */
    private class ShareHouseAdapter extends BaseRecyclerAdapter<ChatItem> {

        ShareHouseAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        protected int getItemLayout(@IntRange(from = 0) int viewType) {
            return R.layout.item_activity_im_share_house_dialog;
        }

        @Override
        protected void bindItem(RecyclerViewHolder viewHolder, ChatItem data, int position, int viewType) {
            CustomImageView headImageView = (CustomImageView) viewHolder.findViewById(R.id.item_activity_im_share_house_dialog_pic);
            // Clears whatever image a recycled row still shows before the new image or resource is
            // set below.
            headImageView.reset();
            TextView nameTextView = (TextView) viewHolder.findViewById(R.id.item_activity_im_share_house_dialog_name);
            TextView countTextView = (TextView) viewHolder.findViewById(R.id.item_activity_im_share_house_dialog_count);
            if (data.getType() == 2) {
                GroupInfo groupInfo = IMManager.getInstance().getDataManager().getGroupInfo(data.getGroupId());
                headImageView.setImageUrl(groupInfo.getPicUrl(), R.drawable.im_share_house_dialog_default);
                nameTextView.setText(data.getName());
                // INVISIBLE hides the count but keeps its space in the layout, unlike GONE.
                countTextView.setVisibility(View.INVISIBLE);
            } else if (data.getType() == 1) {
                headImageView.setActualResUri(R.drawable.im_group_message_default);
                nameTextView.setText(data.getName());
                // Unread info is looked up by the item's group id, the same key used for group
                // info above.
                UnreadInfo unreadInfo = IMManager.getInstance().getDataManager().getUnreadInfo(data.getGroupId());
                // Set back to VISIBLE explicitly because a recycled row may come from a group row
                // where the count was hidden.
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText(unreadInfo.getCountText());
            }
        }
    }
}
