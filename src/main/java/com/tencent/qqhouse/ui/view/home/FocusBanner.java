/*
 * Shows a horizontally swiping image banner with a row of indicator dots, set up for wrap-around
 * paging. setData filters the input and creates one dot per valid item. It also adds two
 * placeholder pages, one before the first item and one after the last, hands all pages to
 * HomePageAdapter and starts on position 1. A page-change listener maps the pager position back to
 * a dot and tells the registered OnFocusPageListener when either placeholder is selected, after
 * which the host can call scrollToFirst or scrollToLast. Auto-play runs outside this view; it is
 * stopped while the pager is touched or reloaded and started again afterwards through the same
 * listener.
 */
package com.tencent.qqhouse.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HomePageData;
import com.tencent.qqhouse.ui.adapter.HomePageAdapter;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Banner控件
 */
public class FocusBanner extends LinearLayout {

    /**
     * Callbacks supplied by the host. stopAutoPlay and startAutoPlay bracket touches and data
     * reloads. onScrollToHead and onScrollToTail fire when the placeholder at position 0 or at the
     * last position is selected.
     */
    public interface OnFocusPageListener {
        void startAutoPlay();
        void stopAutoPlay();
        void onScrollToHead();
        void onScrollToTail();
    }
    
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private RelativeLayout viewPagerContainer;
    private HomePageAdapter adapter;
    /**
     * Holds every inflated page including both placeholders, so its size is the item count plus
     * two; pageData holds only the filtered items.
     */
    private List<View> pageViews = new ArrayList<View>();
    private List<HomePageData> pageData = new ArrayList<HomePageData>();
    
    private OnFocusPageListener listener;
    /**
     * Kept so setData can restore the height after an empty data set collapsed the container to 0.
     */
    private int bannerHeight;
    
    public FocusBanner(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
    }
    
    
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_home_focus_image, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive, so nearby banner pages are
        // not torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        dotLayout = (LinearLayout) findViewById(R.id.layout_dot_area);
        viewPagerContainer = (RelativeLayout) findViewById(R.id.layout_viewpager);
        //广告轮播图固定的高度
        bannerHeight = (int) (DeviceInfoUtils.getScreenWidth()/2.9);
        // The height is the screen width divided by 2.9 and truncated; a 1080-pixel-wide screen
        // gives 372 pixels.
        viewPagerContainer.getLayoutParams().height = bannerHeight;
    }
    
    private void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // dot改变
                int dotIndex = 0;
                // Position 0 is the placeholder before the first item and lights the last dot. The
                // placeholder at pageViews.size() - 1 keeps dotIndex 0 and lights the first dot.
                // Real pages map to position - 1. With 3 items, positions 1, 2 and 3 light dots 0,
                // 1 and 2, position 0 lights dot 2 and position 4 lights dot 0.
                if (position == 0) {
                    dotIndex = dotLayout.getChildCount() -1;
                    if (listener != null) {
                        listener.onScrollToHead();
                    }
                } else if (position == pageViews.size() -1) {
                    if (listener != null) {
                        listener.onScrollToTail();
                    }
                } else {
                    dotIndex = position -1;
                }
                
                // Repaints all dots, making only the one at dotIndex white and the rest gray.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    View childView = dotLayout.getChildAt(i);
                    if (childView != null) {
                        if (i == dotIndex) {
                            childView.setBackgroundResource(R.drawable.img_dot_white);
                        } else {
                            childView.setBackgroundResource(R.drawable.img_dot_gray);
                        }
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event pauses auto-play, and lifting the finger or a cancelled gesture
                // resumes it. Returning false leaves the event to the ViewPager, so swiping still
                // works.
                if (listener != null) {
                    listener.stopAutoPlay();
                }
                
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.startAutoPlay();
                    }
                    break;
                }
                
                return false;
            }
        });
    }
    
    /**
     * 设置ViewPager&dot区域的显示数据
     * 
     * @param data 封装了焦点图片列表的数据
     */
    public void setData(HomePageData[] data) {
        // Auto-play is paused before the pages are replaced and restarted only when there is
        // something to show, so an empty data set leaves it stopped.
        if (listener != null) {
            listener.stopAutoPlay();
        }
        
        // All three collections are emptied first, so calling setData again replaces the previous
        // banner rather than appending to it.
        pageData.clear();
        pageViews.clear();
        dotLayout.removeAllViews();
        
        ArrayList<HomePageData> filteredData = filterData(data);
        // 如果filteredData没有数据,则将轮播区域高度置为0
        if (filteredData != null && filteredData.size() > 0) {
            // viewpager高度
            if (viewPagerContainer.getLayoutParams().height == 0) {
                // Restores the height when an earlier empty call had collapsed it to 0.
                viewPagerContainer.getLayoutParams().height = bannerHeight;
            }
            // 为第一张和最后一张占位
            for (int i = 0; i <= filteredData.size()+1; i++) {
                // ViewPager中的每一页
                if (i < filteredData.size()) {
                    // dot
                    ImageView dot = new ImageView(context);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfoUtils.dp2px(10), DeviceInfoUtils.dp2px(10)));
                    // The first dot starts white because the pager is placed on position 1, the
                    // first real item, below.
                    if (i == 0) {
                        dot.setBackgroundResource(R.drawable.img_dot_white);
                    } else {
                        dot.setBackgroundResource(R.drawable.img_dot_gray);
                    }
                    dotLayout.addView(dot, i);
                    
                    pageData.add(filteredData.get(i));
                }
                // inflate每一页(为第一张和最后一张占位)
                View view = inflate(context, R.layout.layout_home_pager, null);
                // Runs on every pass, including the two extra passes where i equals size and size
                // + 1. pageViews therefore ends with the item count plus two; 3 items give 5 pages
                // beside 3 dots.
                pageViews.add(view);
            }
            
            // 给ViewPager添加页
            adapter = new HomePageAdapter((Activity)context, pageViews, pageData);
            // The adapter built just above needs the context to be an Activity; otherwise the cast
            // throws ClassCastException.
            viewPager.setAdapter(adapter);
            // Starts without animation on position 1, the first real item, because position 0 is
            // the leading placeholder.
            viewPager.setCurrentItem(1, false);
            
            if (listener != null) {
                listener.startAutoPlay();
            }
            
        } else {
            // With no displayable items the banner collapses to zero height instead of showing an
            // empty pager.
            viewPagerContainer.getLayoutParams().height = 0;
        }
    }
    
    /**
     * 过滤轮播图待展示的数据
     */
    private ArrayList<HomePageData> filterData(HomePageData[] data) {
        // Always returns a non-null list, and a null or empty array gives an empty one. Entries
        // that are null or whose picture URL is empty per TextUtils.isEmpty are dropped; the rest
        // keep their order.
        ArrayList<HomePageData> filteredData = new ArrayList<HomePageData>();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                // 1.丢弃null值
                if (data[i] != null) {
                    if (data[i] != null && TextUtils.isEmpty(data[i].getPicurl())) {
                        continue;
                    }
                    // 2.将有效数据放进filteredData数组，待展示
                    filteredData.add(data[i]);
                }
            }
        }
        return filteredData;
    }
    
    public void setOnFocusePageChangeListener(OnFocusPageListener listener) {
        this.listener = listener;
    }
    
    /**自动轮播到下一页*/
    public void scrollToNext() {
        if (viewPager != null) {
            // Moves one page forward with animation. From the last real page this lands on the
            // tail placeholder, whose selection triggers onScrollToTail.
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
        }
    }
    
    /**滑动到首页*/
    public void scrollToFirst() {
        if (viewPager != null) {
            // Jumps without animation to position 1, the first real page.
            viewPager.setCurrentItem(1, false);
        }
    }
    
    /**滑动到尾页*/
    public void scrollToLast() {
        if (viewPager != null && pageViews != null) {
            // Jumps without animation to pageViews.size() - 2, the last real page; with 3 items
            // that is position 3.
            viewPager.setCurrentItem(pageViews.size()-2, false);
        }
    }
}
