/*
 * A tab button that inflates a text-with-icon layout and attaches a BadgeView showing a red-dot
 * count. The icon, text and count come either from XML attributes in the two-argument constructor
 * or from Builder. Builder creates the view through the one-argument constructor, fills the fields
 * through the private setters and then calls initViews. The fields must be set before initViews
 * runs, because it reads them once to configure the text view and the badge.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.AppStyleables;
import com.tencent.qqhouse.R;

/**
 * 导航条中带有未读红点的按钮
 */
public class NavigationBarButton extends RelativeLayout{
	private long redDotNum;
	private int iconBtnResId;
	private int iconTxtResId;
	private BadgeView badgeView;

	/**
	 * defStyle is not passed on, so this behaves exactly like the two-argument constructor.
	 */
	public NavigationBarButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public NavigationBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AppStyleables.NavigationBarStyleable.NavigationBarButton, 0, 0);
		try {
			// These are indexes into the styleable array: 1 is the top icon drawable, 2 is the
			// text resource and 0 is the red-dot count, and each defaults to 0 when the attribute
			// is absent.
			iconBtnResId = a.getResourceId(1, 0);
			iconTxtResId = a.getResourceId(2, 0);
			redDotNum = a.getInteger(0, 0);
		} finally {
			// recycle runs in finally, so the TypedArray is released even if reading an attribute
			// throws.
			a.recycle();
		}
		initViews(context);
	}

	/**
	 * This constructor inflates nothing and leaves badgeView null; Builder.build finishes the
	 * setup by calling initViews.
	 */
	public NavigationBarButton(Context context) {
		super(context);
	}

	private void initViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_navigation_bar_button,this, true);
		TextView btn = (TextView) findViewById(R.id.btn);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, iconBtnResId, 0, 0);
		btn.setText(iconTxtResId);
		badgeView =new BadgeView(context);
		badgeView.setTargetView(btn);
		badgeView.setRedDotCount(redDotNum);
		setGravity(Gravity.CENTER);
	}

	public int getIconBtnResId() {
		return iconBtnResId;
	}

	private void setIconBtnResId(int iconBtnResId) {
		this.iconBtnResId = iconBtnResId;
	}

	public int getIconTxtResId() {
		return iconTxtResId;
	}

	private void setIconTxtResId(int iconTxtResId) {
		this.iconTxtResId = iconTxtResId;
	}

	public long getRedDotNum() {
		return redDotNum;
	}

	private void setRedDotNum(long redDotNum) {
		this.redDotNum = redDotNum;
	}

	public static class Builder{
		private int iconBtnResId;
		private int iconTxtResId;
		private long redDotNum;
		private Context context;

		public Builder(Context context,int iconBtnResId,int iconTxtResId){
			this.context = context;
			this.iconBtnResId = iconBtnResId;
			this.iconTxtResId = iconTxtResId;
		}

		public Builder setRedDotNum(long redDotNum){
			this.redDotNum = redDotNum;
			return this;
		}

		public NavigationBarButton build(){
			NavigationBarButton navigationBarButton = new NavigationBarButton(context);
			navigationBarButton.setIconBtnResId(iconBtnResId);
			navigationBarButton.setIconTxtResId(iconTxtResId);
			navigationBarButton.setRedDotNum(redDotNum);
			navigationBarButton.initViews(context);
			return navigationBarButton;
		}

	}

	public void setNaviRedDotNum(long num){
		// Does nothing until initViews has created the badge, for example on a view made with the
		// one-argument constructor but not passed through Builder.
		if (badgeView != null){
			badgeView.setRedDotCount(num);
		}
	}

}
