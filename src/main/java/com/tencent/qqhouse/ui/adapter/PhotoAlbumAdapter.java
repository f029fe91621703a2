/*
 * Backs a four-column photo grid for a RecyclerView, where an entry with an empty path is shown as
 * an add tile and any other entry shows a local image with a delete button. Each tile's size is
 * worked out once in the constructor from the screen width, and GridSpacingDecoration adds
 * matching gaps between columns. Clicks on the add tile and delete buttons are passed to an
 * optional PhotoActionListener.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.image.PhotoAlbumActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for the add tile and for deleting the photo at a given adapter position.
     */
    public static interface PhotoActionListener{
        void onAddPhoto();
        void onDeletePhoto(int position);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public CustomImageView photoView;
        public ImageView deleteView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (CustomImageView) itemView.findViewById(R.id.img_comment_picture);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete_picture);
        }
    }

    /**
     * Spacing assumes four columns, keyed on position modulo 4. With 8dp spacing the first column
     * gets 0 left and 4dp right, the fourth gets 4dp left and 0 right, and the middle two get 4dp
     * each side. Every item gets 8dp below.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = DeviceInfoUtils.dp2px(8);

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;

            if (parent.getChildLayoutPosition(view) % 4 == 0) {
                // 如果当前是第一个，则左间隔为0，右间隔是间隔值的一半
                outRect.left = 0;
                outRect.right = spacing / 2;
            } else if (parent.getChildLayoutPosition(view) % 4 == 3) {
                // 如果当前是第四个，则左间隔是间隔值的一半,右间隔为0
                outRect.left = spacing / 2;
                outRect.right = 0;
            } else {
                // 如果是第2个或第3个，则左右间隔都是间隔值的一半
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }

    private List<PhotoAlbumActivity.PhotoData> photos;
    private Context context;
    private PhotoActionListener listener;

    public int itemWidth;
    public int itemHeight;
    public int itemMargin;

    /**
     * A null list is replaced by an empty one so getItemCount works; a non-null list is kept as
     * the same reference, not copied.
     */
    public PhotoAlbumAdapter(Context context, List<PhotoAlbumActivity.PhotoData> photos) {
        this.context = context;
        this.photos = photos;
        if (this.photos == null) {
            this.photos = new ArrayList<PhotoAlbumActivity.PhotoData>();
        }

        itemMargin = DeviceInfoUtils.dp2px(8);
        // Four tiles share the screen width minus a fixed 20dp and three 8dp gaps; at 1dp = 3px on
        // a 1080px screen this is (1080 - 60 - 72) / 4 = 237px.
        itemWidth = (DeviceInfoUtils.getScreenWidth()
                - DeviceInfoUtils.dp2px(20) - itemMargin * 3) / 4;
        //以宽为高
        itemHeight = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        bindPhotoItem((PhotoViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Sizes the photo view to the computed square before wrapping the row in a holder, so every
     * tile has the same dimensions.
     */
    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.view_house_comment_picture, parent, false);

        CustomImageView photoView = (CustomImageView) v
                .findViewById(R.id.img_comment_picture);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView
                .getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        photoView.setLayoutParams(params);

        return new PhotoViewHolder(v);
    }

    /**
     * The delete callback reports the position captured at this bind, so after removing a photo
     * the caller should rebind the grid so positions stay current.
     */
    public void bindPhotoItem(PhotoViewHolder holder, final int position) {
        String path = photos.get(position).path;
        if (TextUtils.isEmpty(path)) {
            holder.deleteView.setVisibility(View.GONE);
            holder.photoView.setActualResUri(R.drawable.ic_photo);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddPhoto();
                    }
                }
            });
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeletePhoto(position);
                    }
                }
            });
            holder.photoView.loadLocalImage(path, 0);
            // Holders are recycled between the add tile and photo tiles, so the add click handler
            // is removed here to stop a photo tile from triggering onAddPhoto.
            holder.photoView.setOnClickListener(null);
        }
    }

    /**
     * May be set or replaced at any time; each click checks for null before calling it.
     */
    public void setPhotoActionListener(PhotoActionListener listener) {
        this.listener = listener;
    }
}
