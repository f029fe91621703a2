/*
 * onCreate reads the extras and builds a "done" button above a four-column RecyclerView of the
 * album's photos. The selected list is shared by the item clicks and the button. The button posts
 * a copy of the selection with the request code over EventBus and closes the screen.
 */
package com.tencent.qqhouse.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图：一个相册的图片排成四列，点选不超过 max_count 张，“完成”后发出 PhotoSelectEvent
 */
public class PhotoSelectActivity extends Activity {

    /**
     * PhotoAlbumActivity writes the album's photos under this key.
     */
    static final String EXTRA_PHOTOS = "photos";

    /**
     * 选图结果；requestCode 是发起选图时传给 PhotoAlbumActivity.start 的值
     */
    public static class PhotoSelectEvent {
        public final int requestCode;
        public final List<PhotoAlbumActivity.PhotoData> photos;

        public PhotoSelectEvent(int requestCode, List<PhotoAlbumActivity.PhotoData> photos) {
            this.requestCode = requestCode;
            this.photos = photos;
        }
    }

    /**
     * Selection kept in tap order. PhotoData does not override equals, so contains and remove
     * compare object identity, which works because every entry comes from the same photos list.
     */
    private final List<PhotoAlbumActivity.PhotoData> selected = new ArrayList<PhotoAlbumActivity.PhotoData>();
    private Button doneButton;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to one photo and request code 0.
        final int maxCount = getIntent().getIntExtra("max_count", 1);
        final int requestCode = getIntent().getIntExtra("request_code", 0);
        final List<PhotoAlbumActivity.PhotoData> photos =
                (List<PhotoAlbumActivity.PhotoData>) getIntent().getSerializableExtra(EXTRA_PHOTOS);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a copy, so the event's list does not change if selected is modified later.
                // Subscribers tell requests apart by requestCode.
                EventBus.getDefault().post(new PhotoSelectEvent(requestCode, new ArrayList<PhotoAlbumActivity.PhotoData>(selected)));
                finish();
            }
        });
        root.addView(doneButton);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CustomImageView view = new CustomImageView(parent.getContext());
                // Square cells a quarter of the parent's width; for example 1080px gives 270px.
                int size = parent.getWidth() / 4;
                view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final PhotoAlbumActivity.PhotoData photo = photos.get(position);
                final CustomImageView view = (CustomImageView) holder.itemView;
                view.loadLocalImage(photo.path, 0);
                // Alpha 0.5 marks a selected photo. It is set on every bind because holders are
                // reused for other positions.
                view.setAlpha(selected.contains(photo) ? 0.5f : 1f);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected.contains(photo)) {
                            selected.remove(photo);
                        } else if (selected.size() < maxCount) {
                            selected.add(photo);
                        }
                        // The alpha and the counter are refreshed after every tap, including one
                        // ignored at the limit.
                        view.setAlpha(selected.contains(photo) ? 0.5f : 1f);
                        updateDoneButton(maxCount);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // A missing photos extra gives an empty grid.
                return photos == null ? 0 : photos.size();
            }
        });
        // Height 0 with weight 1 lets the grid fill all the space below the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Shows the starting count, for example "完成 0/9".
        updateDoneButton(maxCount);
    }

    private void updateDoneButton(int maxCount) {
        doneButton.setText("完成 " + selected.size() + "/" + maxCount);
    }
}
