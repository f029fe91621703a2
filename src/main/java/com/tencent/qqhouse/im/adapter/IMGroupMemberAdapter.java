/*
 * Binds group members into a RecyclerView list, one layout per row, showing a bordered avatar and
 * a nickname that gets a fixed prefix when IMUserUtils.hasRcId holds for the member.
 */
package com.tencent.qqhouse.im.adapter;

import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;

/**
 * Every row uses the same layout, whatever the view type.
 */
public class IMGroupMemberAdapter extends ListRecyclerAdapter<IMUserNet> {

    public IMGroupMemberAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected
    int getItemLayoutId(@IntRange(from = 0) int viewType) {
        return R.layout.im_group_member_list_item;
    }


    /**
     * Null items leave the recycled row as it is.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, IMUserNet itemData, int index, int viewType) {
        if (itemData != null) {
            CustomImageView userAvatar = (CustomImageView) holder.getView(R.id.img_im_user_avatar);
            // The border is set again on every bind, so recycled avatars keep the same look.
            userAvatar.setBorder(R.color.im_user_border_color, 1.f);
            TextView userName = (TextView) holder.getView(R.id.txt_im_user_name);

            userAvatar.setImageUrl(itemData.getAvatar(), R.drawable.toxiang_moren);

            String nickName = itemData.getNickName();
            // The prefix is added only for users that IMUserUtils.hasRcId accepts, and the same
            // fixed label is used for agents in the chat rows.
            if (IMUserUtils.hasRcId(itemData)) {
                nickName = "置业顾问" + nickName;
            }
            userName.setText(nickName);

        }
    }
}
