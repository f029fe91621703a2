/*
 * Shows a news article's images full screen: the intent supplies the image list and start index,
 * the adapter pages through them, and a "current/total" label follows the selected page. Tapping
 * any shown image hides or shows the label and the back button. The back button and system back
 * both finish the activity with the same custom exit animation.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsGalleyContent;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.GalleryAdapter;
import com.tencent.qqhouse.ui.view.TouchImageView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;

import java.util.ArrayList;

public class NewsDetailGalleryActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout indexLayout;
    private Button backButton;

    private ViewPagerEx2 galleryViewPager;
    private TextView pageNumberView;
    private TextView pageCountView;

    private GalleryAdapter galleryAdapter;
    private ArrayList<NewsGalleyContent> galleryContents;

    private int pageCount;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail_gallery);

        initViews();
        initListeners();
        initData();
    }

    /**
     * Overrides BaseActivity so that this screen reports false for page tracking.
     */
    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        indexLayout = (RelativeLayout) findViewById(R.id.layout_index);
        pageNumberView = (TextView) findViewById(R.id.txt_picture_page);
        pageCountView = (TextView) findViewById(R.id.txt_picture_count);
        galleryViewPager = (ViewPagerEx2) findViewById(R.id.images_viewpager);
        galleryAdapter = new GalleryAdapter();
        galleryViewPager.setAdapter(galleryAdapter);
    }

    private void initListeners() {
        indexLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Each time the adapter reports an image, that image's click handler is set to
        // toggleControls, so a tap on any shown image flips the controls.
        galleryAdapter.setImageSelectedListener(new GalleryAdapter.ImageSelectedListener() {
            @Override
            public void onImageSelected(int position, TouchImageView imageView) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });
            }
        });

        galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // A missing list leaves pageCount at 0 and the adapter empty; the start index defaults to
        // 0.
        galleryContents = getIntent().getParcelableArrayListExtra("detail_gallery_content");
        currentPosition = getIntent().getIntExtra("detail_gallery_position", 0);

        if (galleryContents != null) {
            pageCount = galleryContents.size();
            galleryAdapter.setItems(galleryContents);
        }

        // The label is set directly because the page listener may not fire when the pager is
        // already at the requested item, such as position 0.
        galleryViewPager.setCurrentItem(currentPosition);
        updatePageIndex(currentPosition);
    }

    /**
     * 根据索引更新页码
     */
    private void updatePageIndex(int position) {
        // Out-of-range positions leave the label unchanged; e.g. position 2 of 5 shows "3" and
        // "/5".
        if (galleryContents == null || position >= galleryContents.size()) {
            return;
        }

        pageNumberView.setText(position + 1 + "");
        pageCountView.setText("/" + pageCount);
    }

    /**
     * 切换各种View的显示/隐藏
     */
    private void toggleControls() {
        if (indexLayout.getVisibility() == View.VISIBLE) {
            indexLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            indexLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // indexLayout is also registered with this listener, but only the back button acts.
        if (backButton == v) {
            this.closeWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this.closeWithAnimation();
    }

    private void closeWithAnimation() {
        this.finish();
        // Called after finish so that this pair of animations replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

}
