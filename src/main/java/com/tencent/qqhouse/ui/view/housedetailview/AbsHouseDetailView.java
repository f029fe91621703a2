/*
 * Base for the card sections of the house detail page. Each constructor casts the context to
 * HouseDetailActivity, then runs the three subclass hooks in a fixed order: layout, view lookup,
 * listener binding. Content inflated in initLayout therefore exists when initViews looks it up,
 * and listeners bound last can use those views. setCardBackground swaps in the card drawable but
 * keeps the padding set earlier.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;

/**
 *
 * 房源详情页各部分的基类
 *
 */
public abstract class AbsHouseDetailView extends RelativeLayout {
    /**
     * 四周间隔
     */
    protected int paddingLeft = 10;
    protected int paddingRight = 10;
    protected int paddingTop = 12;
    protected int paddingBottom = 12;
    /**
     * 所属Activity，以备各功能的调用
     */
    protected HouseDetailActivity activity;

    public AbsHouseDetailView(Context context) {
        super(context);
        init(context);
    }

    public AbsHouseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsHouseDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The hooks run inside the superclass constructor, before subclass field initializers.
     * Subclass constants declared final with literal values are inlined and can be used here, but
     * a field with a non-constant initializer would overwrite what a hook set.
     */
    protected void init(Context context) {
        // The view must be created with a HouseDetailActivity context; any other context throws
        // ClassCastException.
        activity = (HouseDetailActivity)context;

        initLayout();
        initViews();
        bindListeners();
    }

    /**
     * 控件布局，配置参数等操作
     */
    abstract void initLayout();
    /**
     * 控件初始化，获取控件等操作
     */
    abstract void initViews();
    /**
     * 事件绑定
     */
    abstract void bindListeners();

    /**
     * 设置卡片背景，并保留原有的四周间隔
     */
    protected void setCardBackground() {
        // Padding is read first because setting a background drawable can replace it with the
        // drawable's own padding. Re-applying the saved values keeps the subclass's dp2px padding.
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        setBackgroundResource(R.drawable.bg_house_detail_card);
        setPadding(left, top, right, bottom);
    }
}
