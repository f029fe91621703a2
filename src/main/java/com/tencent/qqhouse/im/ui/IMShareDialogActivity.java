package com.tencent.qqhouse.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.model.data.JsonMessage;
import com.tencent.qqhouse.im.view.ShareHouseDialog;
import com.tencent.qqhouse.im.view.SharePreviewDialog;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;

import java.util.List;

/**
 * Lists conversations to share a house, a news item or a chat message into. Picking one shows a
 * preview, and sending opens that chat with the share payload.
 */
public class IMShareDialogActivity extends BaseActivity {
    /**
     * The context must be an Activity, because the cast for the slide-in transition throws
     * otherwise. The house travels as a Serializable under type 1.
     */
    public static void startWithHouse(Context context, SearchHouse searchHouse) {
        Intent intent = new Intent(context, IMShareDialogActivity.class);
        intent.putExtra("search_house", searchHouse);
        intent.putExtra("type", 1);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    public static void startWithNews(Context context, NewsData newsData) {
        Intent intent = new Intent(context, IMShareDialogActivity.class);
        intent.putExtra("news_data", newsData);
        intent.putExtra("type", 2);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    /**
     * Counts every start in the tracker before launching. The message travels as a Parcelable
     * under type 3.
     */
    public static void startWithMessage(Context context, JsonMessage jsonMessage) {
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "news_liaotianshare_clicknum",
                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

        Intent intent = new Intent(context, IMShareDialogActivity.class);
        intent.putExtra("json_data", jsonMessage);
        intent.putExtra("type", 3);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    private SearchHouse searchHouse;
    private NewsData newsData;
    private JsonMessage jsonMessage;
    private int shareType;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_im_share_house_dialog);

        // A missing type reads as 0 and finishes the screen. Values other than 0–3 leave every
        // payload null.
        shareType = getIntent().getIntExtra("type", 0);
        switch (shareType) {
            case 0:
                finish();
                break;
            case 1:
                searchHouse = (SearchHouse) getIntent().getSerializableExtra("search_house");
                break;
            case 2:
                newsData = (NewsData) getIntent().getSerializableExtra("news_data");
                break;
            case 3:
                jsonMessage = getIntent().getParcelableExtra("json_data");
                break;
        }

        HouseTitleBar houseTitleBar = (HouseTitleBar) findViewById(R.id.activity_im_share_house_dialog_title_bar);
        houseTitleBar.showCancelButton();
        houseTitleBar.setTitleText("选择群或好友");
        houseTitleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PullToRefreshRecyclerView recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.activity_im_share_house_dialog_recyclerView);
        List<Dialog2> list = ImManager.getInstance().getUserInfoTaskManager().getDialogList();
        final ShareTargetAdapter adapter = new ShareTargetAdapter(recyclerView);
        adapter.setDataList(list);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ListRecyclerAdapter.OnItemClickListener<Dialog2>() {
            @Override
            public void onItemClick(View view, final Dialog2 dialog, int position, int type) {
                // The share code passed on differs from shareType: house 1→2, news 2→3, message
                // 3→4. In each case the payload is serialized to JSON with Gson.
                if (shareType == 1) {
                    ShareHouseDialog dialog2 = new ShareHouseDialog(IMShareDialogActivity.this, searchHouse, dialog.getTitle(), 0);
                    dialog2.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //房源详情页分享成功点击发送键
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_liaotianshare_success_clicknum",
                                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                            // Finishing after the chat starts means Back from the chat skips this
                            // picker.
                            shareToConversation(dialog, 2, new Gson().toJson(searchHouse));
                            finish();
                        }
                    });
                    dialog2.show();
                } else if (shareType == 2) {
                    final SharePreviewDialog dialog2 = new SharePreviewDialog(IMShareDialogActivity.this, dialog.getTitle());
                    dialog2.showNews(newsData);
                    dialog2.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareToConversation(dialog, 3, new Gson().toJson(newsData));
                            // The preview is dismissed before finish so its window is not still
                            // showing when the activity is destroyed.
                            dialog2.cancel();
                            finish();
                        }
                    });
                    dialog2.show();
                } else if (shareType == 3) {
                    final SharePreviewDialog dialog2 = new SharePreviewDialog(IMShareDialogActivity.this, dialog.getTitle());
                    dialog2.showMessage(jsonMessage);
                    dialog2.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareToConversation(dialog, 4, new Gson().toJson(jsonMessage));
                            dialog2.cancel();
                            finish();
                        }
                    });
                    dialog2.show();
                }
            }

        });
    }

    /**
     * Type 2 is a one-to-one chat, and that user's online and agent flags are passed on. Type 1 is
     * a group, with both flags false. Any other type starts nothing.
     */
    private void shareToConversation(Dialog2 dialog, int share, String shareData) {
        if (dialog.getType() == 2) {
            User user = ImManager.getInstance().getUserInfoTaskManager().getUser(dialog.getToId());
            IMDetailActivity.startListDialogChat(IMShareDialogActivity.this, user.getIsOnline(), user.getIsAgent(), dialog.getId(), IMDetailActivity.createOptionBundle(share, shareData));
        } else if (dialog.getType() == 1) {
            IMDetailActivity.startListDialogChat(IMShareDialogActivity.this, false, false, dialog.getId(), IMDetailActivity.createOptionBundle(share, shareData));
        }
    }


    private class ShareTargetAdapter extends ListRecyclerAdapter<Dialog2> {

        ShareTargetAdapter(RecyclerView pullToRefreshLayout) {
            super(pullToRefreshLayout);
        }

        @Override
        protected int getItemLayoutId(@IntRange(from = 0) int type) {
            return R.layout.item_activity_im_share_house_dialog;
        }

        @Override
        protected void bindItem(BaseViewHolder baseViewHolder, Dialog2 dialog, int position, int type) {
            CustomImageView picView = (CustomImageView) baseViewHolder.getView(R.id.item_activity_im_share_house_dialog_pic);
            // Reset first, because view holders are reused across rows and may still hold the
            // previous row's picture.
            picView.reset();

            TextView nameView = (TextView) baseViewHolder.getView(R.id.item_activity_im_share_house_dialog_name);
            TextView countView = (TextView) baseViewHolder.getView(R.id.item_activity_im_share_house_dialog_count);
            if (dialog.getType() == 2) {
                picView.loadImage(ImManager.getInstance().getUserInfoTaskManager().getUser(dialog.getToId()).getAvatar(), R.drawable.im_share_house_dialog_default);
                nameView.setText(dialog.getTitle());
                // INVISIBLE rather than GONE keeps the count's space in the row.
                countView.setVisibility(View.INVISIBLE);
            } else if (dialog.getType() == 1) {
                picView.setActualResUri(R.drawable.im_group_message_default);
                nameView.setText(dialog.getTitle());
                Group2 group = ImManager.getInstance().getUserInfoTaskManager().getGroup(dialog.getToId());
                // Visibility is set again here because a recycled holder may come from a user row,
                // where the count was hidden.
                countView.setVisibility(View.VISIBLE);
                countView.setText(group.getCount());
            }
        }
    }
}
