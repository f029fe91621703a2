/*
 * Shows or hides a footer view as this scroll view moves away from or back to the top. The footer
 * must be handed in through setFooter before any scroll happens, since onScrollChanged reads it
 * without a null check. Slide animations are loaded once, in the constructors, and reused for
 * every toggle.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.tencent.qqhouse.R;

public class DetailScrollView extends ScrollView {

	private ViewGroup footer;
	private Animation showAnimation;
	private Animation hideAnimation;
	private Context context;

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context);
	}

	public DetailScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations(context);

	}

	/**
	 * Both constructors call this, so the animations are ready before the first scroll event
	 * arrives.
	 */
	private void initAnimations(Context context) {
		this.context = context;
		this.showAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_from_bottom);
		this.hideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_out_to_bottom);
	}

	public void setFooter(ViewGroup footer) {
		this.footer = footer;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// A vertical offset above 5 pixels counts as scrolled. For example, t = 6 with a hidden
		// footer makes it visible and slides it in.
		if(t > 5 && footer.getVisibility() == View.GONE) {
			footer.setVisibility(View.VISIBLE);
			footer.startAnimation(showAnimation);
		} else if(t <= 5 && footer.getVisibility() == View.VISIBLE) {
			footer.startAnimation(hideAnimation);
			footer.setVisibility(View.GONE);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
