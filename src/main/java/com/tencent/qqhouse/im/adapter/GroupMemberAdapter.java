/*
 * Shows the members of a group in a five-column grid. The constructor attaches an item decoration
 * to the RecyclerView that spaces the columns and rows. bindItem loads each member's avatar with a
 * border and a fallback drawable. It shows the member's nickname, with a fixed label put in front
 * when IMUserUtils.hasRcId accepts the member.
 */
package com.tencent.qqhouse.im.adapter;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class GroupMemberAdapter extends ListRecyclerAdapter<IMUserNet> {


    public GroupMemberAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        // The decoration is added once, when the adapter is built. Its arguments are 5 columns,
        // 19dp of horizontal spacing and 15dp of vertical spacing, converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, DeviceInfoUtils.dp2px(19), DeviceInfoUtils.dp2px(15)));
    }

    @Override
    protected int getItemLayoutId(@IntRange(from = 0) int viewType) {
        return R.layout.im_group_setting_member_item;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, IMUserNet data, int position, int viewType) {
        CustomImageView userAvatarView = (CustomImageView) holder.getView(R.id.img_im_user_avatar);
        userAvatarView.setBorder(R.color.im_user_border_color, 1f);
        userAvatarView.loadImage(data.getAvatar(), R.drawable.toxiang_moren);

        String userName = data.getNickName();
        if (IMUserUtils.hasRcId(data)) {
            // Only members that pass hasRcId get the label. Everyone else shows the plain
            // nickname.
            userName = "置业顾问" + userName;
        }
        TextView userNameView = holder.getViewOfType(R.id.txt_im_user_name, TextView.class);
        userNameView.setText(userName);
    }


    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;
        private int spanCount;

        GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
            this.spanCount = spanCount;
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            // Each column takes column/spanCount of the spacing on its left and the rest on its
            // right, so every column gives up the same total width. With h = 57 and spanCount = 5:
            // column 0 gets left 0 and right 57 - 57/5 = 46. Column 1 gets left 11 and right 57 -
            // 114/5 = 35. The gap between them is 46 + 11 = 57.
            outRect.left = horizontalSpacing * column / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;

            // Positions 0 to spanCount-1 form the first row and get no top offset, so the grid
            // starts flush with the top.
            if (position >= spanCount) {
                outRect.top = verticalSpacing;// item top
            }
        }
    }
}
