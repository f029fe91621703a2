/*
 * Shows a three-page swipeable guide in a ViewPager, with page indicators, a skip button and a
 * next button. currentPage is the shared position. The next button advances it and moves the
 * pager, and the pager's page-selected callback writes swipes back into it. Both paths then call
 * updateIndicator to refresh the dots and the next button's label. Skip, or next on the last page,
 * passes the click to the listener set through setForwardClick, if one is set.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout {

	/**
	 * Index of the shown page, from 0 to 2. The next button and onPageSelected keep it in step
	 * with the pager.
	 */
	private int currentPage = 0;
	
	private OnClickListener forwardClickListener;
	
	public void setForwardClick(OnClickListener clickEvent) {
		forwardClickListener = clickEvent;
	}
	
	private ViewPager viewPager;
	
	/**
	 * The count 3 is repeated in guideLayouts, indicatorIds, indicators, both loops and getCount,
	 * and the last-page checks compare against 2, so all of these must change together.
	 */
	private static final int[] guideLayouts = { R.layout.view_guide_0, R.layout.view_guide_1, R.layout.view_guide_2 };
	
	private static final int[] indicatorIds = { R.id.indicator_0, R.id.indicator_1, R.id.indicator_2 };
	
	private ImageView[] indicators = new ImageView[3];
	
	private List<View> pages = new ArrayList<View>();
	
	private Button skipButton;
	private Button nextButton;
	
	public GuideView(Context context) {
		super(context);
		initView(context);
	}
	
	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_guide, this, true);
		
		//初始化indicator
		for (int i = 0; i < 3; i++) {
			indicators[i] = (ImageView)findViewById(indicatorIds[i]);
		}
		
		//ViewPager
		viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		// With three pages, a limit of 2 keeps every created page attached, so normal swiping does
		// not reach destroyItem.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(currentPage, true);
		
		//"跳过" 和 "下一步"按钮
		skipButton = (Button)findViewById(R.id.guide_btn_skip);
		nextButton = (Button)findViewById(R.id.guide_btn_next);
		
		// Called directly because the page-change listener is registered only further down. It
		// must come after the button lookups, since it sets nextButton's text.
		updateIndicator(currentPage);
		
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forwardClickListener != null) {
					forwardClickListener.onClick(v);
				}
			}
			
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: on page 1 a click moves to page 2 and relabels the button; a second
				// click on page 2 forwards instead of advancing.
				if (currentPage != 2) {
					currentPage++;
					viewPager.setCurrentItem(currentPage, true);
					updateIndicator(currentPage);
				} else {
					if (forwardClickListener != null) {
						forwardClickListener.onClick(v);
					}
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updateIndicator(currentPage);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
		for (int i = 0; i < 3; i++) {
			// Each page is inflated once with no parent and cached, so the adapter hands out the
			// same View every time.
			View guide = LayoutInflater.from(AppManager.getInstance().getContext()).inflate(guideLayouts[i], null);
			pages.add(i, guide);
		}
		
	}
	
	private void updateIndicator(int page) {
		if (2 == page) {
			nextButton.setText(R.string.guide_go_house);
		} else {
			nextButton.setText(R.string.btn_next_step);
		}
		
		for (int i = 0; i < 3; i++) {
			if (i == page) {
				indicators[i].setSelected(true);
			} else {
				indicators[i].setSelected(false);
			}
		}
	}
	
	/**
	 * 设置第一页
	 */
	public void showFirstPage() {
		viewPager.setCurrentItem(0, true);
	}
	
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cached view is reused, so destroyItem must have removed it before it is added
			// again; a View can have only one parent.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

	}
	
}
