/*
 * A TextView styled as a red rounded badge that shows a count, a small dot, or nothing. The
 * constructor runs applyStyle, which sets FrameLayout params at top right, white bold centred 11sp
 * text and a rounded red background. setTargetView places the badge over another view. It joins
 * the target's FrameLayout parent, or else wraps the target in a new FrameLayout at the same child
 * index. The margin and gravity setters cast the layout params to FrameLayout.LayoutParams, so the
 * badge must keep params of that type.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

/**
 * 提示显示功能
 */
public class BadgeView extends TextView {

    public static final String TAG = BadgeView.class.getSimpleName();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * 构造函数
     * param context
     * param attrs
     * param defStyle 样式
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    /**
     * 应用样式
     */
    private void applyStyle() {
        // Missing params, or params of another type, are replaced so that the later casts in
        // setBadgeMargins and setBadgeGravity succeed.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        }
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(View.VISIBLE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));
        setBadgeColor(9, Color.parseColor("#ff0000"));
    }

    /**
     * 设置圆角角度
     * param radius 圆角角度
     * param color
     */
    public void setBadgeColor(int radius, int color) {
        // The radius is taken in dp; 9 becomes 9dp, rounded to pixels.
        int margin = dpToPx(radius);
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners; the
        // null inset and inner radii give a solid fill.
        float[] radiusArray = new float[] { margin, margin, margin, margin, margin, margin, margin, margin };
        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        bgDrawable.getPaint().setColor(color);
        // setBackground exists only from API 16, so older devices use the setBackgroundDrawable
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){  
        	//set background api16
        	setBackground(bgDrawable);
        }else{
        	setBackgroundDrawable(bgDrawable);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Only null hides the badge; an empty string keeps it visible, which the dot mode relies
        // on.
        if(text==null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        super.setText(text, type);
    }

    public void setRedDotCount(long count) {
        // A negative count means dot mode: empty 4sp text, a 4dp margin, and a drawable resource
        // in place of the rounded shape.
        if(count<0) {
            setBadgeMargin(4);
            setVisibility(View.VISIBLE);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 4);
            setText("");
            setBackgroundResource(R.drawable.ic_main_activity_bottom_red_point);
        } else if(count==0) {
            setBadgeMargin(0);
            setVisibility(View.GONE);
        } else {
            setBadgeMargin(0);
            setVisibility(View.VISIBLE);
            // Counts from 1 to 99 are shown as numbers; 100 and above, for example 250, show
            // "99+".
            if(count<100) {
                setText(String.valueOf(count));
            } else {
                setText("99+");
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // The rounded background is set again because dot mode replaced it with a drawable
            // resource.
            setBadgeColor(9, Color.parseColor("#ff0000"));
        }
    }

    /**
     * 设置显示位置
     * param gravity Gravity 枚举类型
     */
    public void setBadgeGravity(int gravity) {
        // Throws ClassCastException if the layout params are not FrameLayout.LayoutParams.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) this.getLayoutParams();
        p.gravity = gravity;
        this.setLayoutParams(p);
    }

    /**
     * 设置边距
     * param b 边距大小
     */
    public void setBadgeMargin(int b) {
        setBadgeMargins(b, b, b, b);
    }

    /**
     * 设置边缘大小
     * param left 左边缘大小
     * param top 上边缘大小
     * param right 右边缘大小
     * param bottom 下边缘大小
     */
    public void setBadgeMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) this.getLayoutParams();
        lps.leftMargin = dpToPx(left);
        lps.topMargin = dpToPx(top);
        lps.rightMargin = dpToPx(right);
        lps.bottomMargin = dpToPx(bottom);
        this.setLayoutParams(lps);
    }

    /**
     * 设置目标View
     * param target 目标 View
     */
    public void setTargetView(View target) {
        if (target == null){
            return;
        }

        // A view can have only one parent, and addView on a view that already has a parent throws
        // IllegalStateException, so the badge is detached first.
        if ((this.getParent() != null)) {// remove this badgeView from parentView
            ((ViewGroup) this.getParent()).removeView(this);
        }

        if(target.getParent() == null) {
            // A target with no parent only gets logged, and the badge is left detached.
            Log.e(TAG, "PaentView is needes");
        } else if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup){// use a new FrameLayout container for adding badge
            
            // The wrapper takes the target's slot: it is added at the target's old index with the
            // target's params, and the target then fills it with match_parent.
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentlayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentlayoutParams);
            parentContainer.addView(badgeContainer, groupIndex, parentlayoutParams);

            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            badgeContainer.addView(target);
            
            // The badge is added last, so it is drawn above the target.
            badgeContainer.addView(this);
        }
        
    }

    /**
     * dp转为像素
     * param dp
     * return
     */
    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5F);
    }
}
