/*
 * Shows an article's images in a swipeable pager, with a scrollable caption below them. bindDetail
 * turns the content array into image and caption pairs, gives them to the GalleryAdapter and shows
 * the caption for currentIndex. Each page change updates currentIndex, the caption and currPicUrl,
 * and reports the index and page total to the slip listener. Tapping an image toggles the caption
 * and reports its new visibility to the toggle listener.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsContent;
import com.tencent.qqhouse.model.pojo.NewsDetail;
import com.tencent.qqhouse.model.pojo.NewsGalleyContent;
import com.tencent.qqhouse.ui.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsGalleryView extends RelativeLayout {

    private Context context;
    /**
     * Null until bindDetail runs; setImageDesc does nothing while it is null.
     */
    private List<NewsGalleyContent> contents = null;
    /**
     * Starts at 0 and follows page changes, so binding again keeps the current page.
     */
    private int currentIndex;
    private TextView descView;
    private View descMarginLayout;
    private ViewPagerEx2 viewPager;
    private GalleryAdapter adapter;
    /**
     * The number of pairs found at the last bind, reported as the total to the slip listener.
     */
    private int pageCount;
    private String currPicUrl;
    private ViewPagerSlipListener viewPagerSlipListener;
    private TouchImageClickListener touchImageClickListener;

    /**
     * initViews must run before bindListeners, because the listeners attach to the views and the
     * adapter created there.
     */
    public NewsGalleryView(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
    }

    public NewsGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_news_gallery, this, true);
        descView = (TextView) findViewById(R.id.txt_pic_desc);
        descMarginLayout = findViewById(R.id.layout_desc_margin);
        viewPager = (ViewPagerEx2) findViewById(R.id.images_viewpager);
        adapter = new GalleryAdapter();
        viewPager.setAdapter(adapter);
        // Lets a long caption scroll inside its own bounds.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void bindListeners() {
        descView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the pager's parent from taking the caption's touch stream. Returning false
                // lets the TextView still scroll its text.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        adapter.setImageSelectedListener(new GalleryAdapter.ImageSelectedListener() {
            @Override
            public void onImageSelected(final int position, final TouchImageView touchImageView) {
                // Set again on each callback, so every image the adapter reports toggles the
                // caption when tapped.
                touchImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDesc();
                    }
                });
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setImageDesc(currentIndex);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public interface TouchImageClickListener {
        void onToggle(boolean isVisible);
    }

    public void setOnTouchImageClick(TouchImageClickListener listener) {
        this.touchImageClickListener = listener;
    }

    public interface ViewPagerSlipListener {
        void onSlip(int index, int total);
    }

    public void setOnViewPagerSlip(ViewPagerSlipListener listener) {
        this.viewPagerSlipListener = listener;
    }

    /**
     * Only VISIBLE and GONE are swapped. An INVISIBLE caption stays as it is, and the listener is
     * then told false.
     */
    private void toggleDesc() {
        if (descView.getVisibility() == View.VISIBLE) {
            descView.setVisibility(View.GONE);
        } else if (descView.getVisibility() == View.GONE) {
            descView.setVisibility(View.VISIBLE);
        }
        if (touchImageClickListener != null) {
            touchImageClickListener.onToggle(descView.getVisibility() == View.VISIBLE);
        }
    }

    private void setImageDesc(int index) {
        if (contents != null) {
            // An index beyond the parsed pairs is ignored, so no caption or callback changes.
            if (index < contents.size()) {
                NewsGalleyContent newsGalleyContent = contents.get(index);
                currPicUrl = newsGalleyContent.getUrl();
                descView.setText(newsGalleyContent.getDesc());
                // Resets the caption's scroll so each new page starts at the top of its text.
                descView.scrollTo(0, 0);
                if (viewPagerSlipListener != null) {
                    viewPagerSlipListener.onSlip(index, pageCount);
                }
            }
        }
    }

    /**
     * Each type "2" item starts a new pair, and only the first type "1" item after it becomes its
     * caption. Text before the first image is dropped. For [text T0, image A, text T1, text T2,
     * image B], the result is [A with T1, B with no caption]. A null detail or a null or empty
     * array leaves contents as an empty list.
     */
    private void parseContents(NewsDetail newsDetail) {
        contents = new ArrayList<NewsGalleyContent>();
        List<NewsGalleyContent> tempList = new ArrayList<NewsGalleyContent>();
        if (newsDetail != null) {
            NewsContent[] newsContents = newsDetail.getContent();
            if (newsContents != null && newsContents.length > 0) {
                NewsGalleyContent galleyContent = null;
                boolean isNeedDesc = true;
                for (int i = 0; i < newsContents.length; i++) {
                    if ("2".equals(newsContents[i].getType())) {
                        if (galleyContent != null) {
                            tempList.add(galleyContent);
                        }
                        galleyContent = new NewsGalleyContent();
                        galleyContent.setUrl(newsContents[i].getValue());
                        isNeedDesc = true;
                    }
                    if (isNeedDesc && "1".equals(newsContents[i].getType())) {
                        if (galleyContent != null) {
                            galleyContent.setDesc(newsContents[i].getValue());
                            isNeedDesc = false;
                        }
                    }
                    // The last open pair is stored when the loop reaches the final item, because
                    // no later image would push it.
                    if (i == newsContents.length - 1) {
                        if (galleyContent != null) {
                            tempList.add(galleyContent);
                        }
                    }
                }
            }
            contents.clear();
            contents.addAll(tempList);
        }
    }

    public void bindDetail(NewsDetail newsDetail) {
        parseContents(newsDetail);
        // parseContents always leaves contents non-null, so this is safe for a null detail and
        // gives 0 pages.
        pageCount = contents.size();
        adapter.setItems(contents);
        // The caption is set directly so that it shows even if selecting the current page fires no
        // page-change event.
        setImageDesc(currentIndex);
        viewPager.setCurrentItem(currentIndex);
    }

    public String getCurrPicUrl() {
        return currPicUrl;
    }

    /**
     * Passes the flag to the pager and shows the caption margin only while parent touch is
     * allowed.
     */
    public void setAllowParentTouch(boolean allow) {
        viewPager.setAllowParentTouch(allow);
        descMarginLayout.setVisibility(allow ? VISIBLE : GONE);
    }
}
