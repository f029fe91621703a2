/*
 * Builds a title bar by inflating one layout and caching its left, center and right child views.
 * It then offers setters that show or hide those views and attach click listeners to them. The
 * right-side visibility setters all go through setRightLayoutVisible, which runs before the
 * button's own visibility changes and decides whether the whole right container shows.
 * setGroupVisible also posts a task that widens the group button's touch area once layout has run.
 * Views are looked up only once, in initViews, so every setter relies on the layout holding each
 * of those ids.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

public class HouseTitleBar extends LinearLayout {

    /**
     * Kept from the constructor; here only initViews uses it, to inflate the layout.
     */
    private Context context;

    private LinearLayout leftLayout;
    private TextView closeText;

    private LinearLayout rightLayout;

    private TextView titleText;

    private LinearLayout centerLayout;
    private LinearLayout centerTab;
    private CheckedTextView leftTab;
    private CheckedTextView rightTab;
    private ImageView rightTabRedPoint;

    private Button backButton;

    private Button searchButton;
    private Button shareButton;
    private Button questionButton;
    private Button callButton;
    private Button groupButton;
    private TextView cancelText;
    private Button cancelButton;

    public HouseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HouseTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with attachToRoot true puts the layout's views under this bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(this.context).inflate(R.layout.view_house_title_bar, this, true);

        // 左侧的整个布局
        leftLayout = (LinearLayout) findViewById(R.id.house_title_left_layout);

        // 左侧关闭按钮
        closeText = (TextView) findViewById(R.id.view_house_title_bar_close);

        // 右侧的整个布局
        rightLayout = (LinearLayout) findViewById(R.id.house_title_right_layout);

        // 标题文字
        titleText = (TextView) findViewById(R.id.txt_title_bar);

        // 中间的切换布局
        centerLayout = (LinearLayout) findViewById(R.id.house_title_center_layout);

        // 中间的tab布局
        centerTab = (LinearLayout) findViewById(R.id.house_title_center_tab);
        // 左边的tab
        leftTab = (CheckedTextView) findViewById(R.id.house_title_center_tab_left);
        // 右边的tab
        rightTab = (CheckedTextView) findViewById(R.id.house_title_center_tab_right);
        rightTabRedPoint = (ImageView) findViewById(R.id.img_tab_red_point_right);

        // 返回按钮
        backButton = (Button) findViewById(R.id.btn_back);

        // 搜索
        searchButton = (Button) findViewById(R.id.btn_search);

        // 分享
        shareButton = (Button) findViewById(R.id.btn_share);

        // 问答
        questionButton = (Button) findViewById(R.id.btn_question);

        // 拨号按钮
        callButton = (Button) findViewById(R.id.btn_call);

        // 群按钮
        groupButton = (Button) findViewById(R.id.btn_group);

        // 右侧取消按钮
        cancelText = (TextView) findViewById(R.id.view_house_title_bar_cancel);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * 设置titleText上显示的内容
     *
     * @param title 文字内容
     */
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * 设置titlebar上显示的内容，如果内容超出指定长度，则将字符串截取
     *
     * @param title  标题，如果超出指定长度，则截取
     * @param suffix 需要添加到titlebar中标题后的字符串
     */
    public void setTitleWithSuffix(String title, String suffix) {
        // The room left for the title out of a 14-character budget. Example: suffix "(12)" leaves
        // 10. A 15-character title is longer than that, so its first 9 characters plus "..." are
        // kept, and the shown text is those 12 characters followed by the suffix.
        int length = 14 - suffix.length();
        if (title.length() > length) {
            title = title.substring(0, (length - 1)).concat("...");
        }
        titleText.setText(title.concat(suffix));
    }

    /**
     * 设置titlebar上显示的文字资源
     *
     * @param resId 文字资源ID
     */
    public void setTitleTextResource(int resId) {
        titleText.setText(resId);
    }

    /**
     * 设置左边是否显示
     *
     * @param visible true的时候显示，false的时候不显示
     */
    public void setLeftLayoutVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden left part takes no space in the bar.
        if (visible) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧关闭按钮是否隐藏
     *
     * @param visible true的时候可见，false的时候不可见
     */
    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeText.setVisibility(View.VISIBLE);
        } else {
            closeText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示取消按钮，隐藏返回和关闭按钮
     */
    public void showCancelButton() {
        // Both this method and hideCancelButton hide the back and close views; no method in this
        // class makes backButton visible again.
        backButton.setVisibility(View.GONE);
        closeText.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏返回、关闭和取消按钮
     */
    public void hideCancelButton() {
        backButton.setVisibility(View.GONE);
        closeText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
    }

    /**
     * 设置右侧功能部分是否显示
     *
     * @param visible true时显示 false时不显示
     * @param button  the button being shown or hidden; while another button shows, the part stays
     */
    private void setRightLayoutVisible(boolean visible, View button) {
        // Showing any single button is enough to show the whole container.
        if (visible) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            // Only direct children of rightLayout are checked. The button being hidden is skipped
            // because its own visibility changes only after this call. Example: with search and
            // share shown, hiding share returns early because search is still visible. Hiding
            // search afterwards finds nothing else visible, so the container is set GONE.
            for (int i = 0; i < rightLayout.getChildCount(); i++) {
                View child = rightLayout.getChildAt(i);
                if (child != button && child.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示可以切换的tab
     */
    public void showCenterTab() {
        // Switches the middle area from centerLayout to the tab pair; this class has no call that
        // switches back.
        centerLayout.setVisibility(View.GONE);
        centerTab.setVisibility(View.VISIBLE);
    }

    /**
     * 获取显示tab左部的checkedTextView
     *
     * @return checkedTextView
     */
    public CheckedTextView getCheckedTextViewLeft() {
        // Returns the live view, so callers set its checked state and listeners directly.
        return leftTab;
    }

    /**
     * 获取显示tab右部的checkedTextView
     *
     * @return checkedTextView
     */
    public CheckedTextView getCheckedTextViewRight() {
        return rightTab;
    }

    /**
     * Returns the red-dot image next to the right tab; its visibility is left to the caller.
     */
    public ImageView getRightTabRedPoint() {
        return rightTabRedPoint;
    }

    /**
     * 设置右边搜索是否显示
     *
     * @param visible true显示
     */
    public void setSearchVisible(boolean visible) {
        // Every right-side setter shows the whole right layout, and hides it once no button shows.
        this.setRightLayoutVisible(visible, searchButton);
        if (visible) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边分享是否显示
     *
     * @param visible true显示
     */
    public void setShareVisible(boolean visible) {
        this.setRightLayoutVisible(visible, shareButton);
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边问答是否显示
     *
     * @param visible true显示
     */
    public void setQuestionVisible(boolean visible) {
        this.setRightLayoutVisible(visible, questionButton);
        if (visible) {
            questionButton.setVisibility(View.VISIBLE);
        } else {
            questionButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边拨号是否显示
     *
     * @param visible true显示
     */
    public void setCallVisible(boolean visible) {
        this.setRightLayoutVisible(visible, callButton);
        if (visible) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边群是否显示
     *
     * @param visible true显示
     */
    public void setGroupVisible(boolean visible) {
        this.setRightLayoutVisible(visible, groupButton);
        if (visible) {
            groupButton.setVisibility(View.VISIBLE);
            // Runs on every show, so each call posts a new delegate that replaces the previous one
            // on the parent.
            expandHitArea(groupButton, 200);
        } else {
            groupButton.setVisibility(View.GONE);
        }
    }

    public void setCancelVisible(boolean visible) {
        // This is the right-side cancelButton, separate from the left cancelText that
        // showCancelButton toggles.
        this.setRightLayoutVisible(visible, cancelButton);
        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posted so the hit rect is read after layout has given the child its bounds. Every edge moves
     * outward by the same amount, so the rect grows on all sides. For example,
     * (10,10,60,60) becomes (-190,-190,260,260) with 200.
     */
    private void expandHitArea(final View child, final int paxelenlarged) {
        child.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                // getHitRect gives the bounds in the parent's coordinates, which a TouchDelegate
                // installed on the parent expects.
                child.getHitRect(r);

                r.left = r.left - paxelenlarged;
                r.top = r.top - paxelenlarged;
                r.right = r.right + paxelenlarged;
                r.bottom = r.bottom + paxelenlarged;
                TouchDelegate delegate = new TouchDelegate(r, child);
                // The delegate goes on the parent because touches outside the child's own bounds
                // are delivered to the parent. A view holds only one TouchDelegate, so any other
                // delegate later set on the same parent replaces this one.
                if (View.class.isInstance(child.getParent())) {
                    ((View) child.getParent()).setTouchDelegate(delegate);
                }
            }

        });
    }

    /**
     * 设置左侧返回按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setBackClickListener(final OnClickListener listener) {
        // The same listener serves both the back button and the left cancel text, so both act as
        // back.
        backButton.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);
    }

    /**
     * 设置右侧的搜索按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setRightSearchListener(final OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }

    /**
     * 设置右侧的分享按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setShareListener(final OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    /**
     * 设置右侧问答按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setQuestionListener(final OnClickListener listener) {
        questionButton.setOnClickListener(listener);
    }

    /**
     * 设置左侧的关闭按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setLeftCloseListener(final OnClickListener listener) {
        closeText.setOnClickListener(listener);
    }

    /**
     * 设置拨号按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setCallListener(final OnClickListener listener) {
        callButton.setOnClickListener(listener);
    }

    /**
     * 设置群按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setGroupListener(final OnClickListener listener) {
        groupButton.setOnClickListener(listener);
    }

    /**
     * 设置右侧取消按钮的响应事件
     *
     * @param listener OnClickListener
     */
    public void setRightCancelListener(final OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
