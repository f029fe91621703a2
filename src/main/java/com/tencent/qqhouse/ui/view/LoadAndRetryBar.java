/*
 * Switches a footer bar between a loading row and a short message row by toggling three inflated
 * layouts. Each show method sets the visibility of all three, so the last call decides what
 * appears. showBottomTip also reads the type stored earlier through setType.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

/**
 * 控制底部加载/加载失败时显示的控件
 */
public class LoadAndRetryBar extends LinearLayout {

    private int type = 0;

    private LinearLayout loadingBar;
    private LinearLayout retryLayout;
    private LinearLayout shortLayout;

    private TextView shortText;

    private Context context = null;

    private TextView loadingText = null;

    public LoadAndRetryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before initView, which inflates with this context.
        this.context = context;
        initView();
    }

    public LoadAndRetryBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 修改底部提示语的类型
     * @param type 0--显示all_has_show并隐藏loadingBar; 1--显示get_favor_bottom_tip
     */
    public void setType(int type){
        this.type = type;
    }

    public void initView(){
        LayoutInflater.from(context).inflate(R.layout.layout_loading_bar, this, true);

        loadingText = (TextView) findViewById(R.id.loading_textview);

        this.loadingBar = (LinearLayout) findViewById(R.id.loading_and_retry_bar);

        this.retryLayout = (LinearLayout) findViewById(R.id.layout);

        this.shortLayout = (LinearLayout) findViewById(R.id.layout_short);

        this.shortText = (TextView) findViewById(R.id.txt_short);
    }

    /**
     * 显示加载失败的提示
     */
    public void showErrorState() {
        loadingBar.setVisibility(View.VISIBLE);
        this.retryLayout.setVisibility(View.GONE);
        this.shortLayout.setVisibility(View.VISIBLE);
        // Uses the same layout as showLoadMore; only the message text differs.
        this.shortText.setText(getResources().getString(R.string.loading_error));
    }

    public void showLoadMore(){
        loadingBar.setVisibility(View.VISIBLE);
        this.retryLayout.setVisibility(View.GONE);
        this.shortLayout.setVisibility(View.VISIBLE);
        this.shortText.setText(R.string.click_for_loading_more);
    }

    /**
     * 显示底部提示语
     */
    public void showBottomTip(){
        // Type 0 hides the whole loadingBar, while type 1 keeps it visible. Any other value leaves
        // every view as it was.
        if(this.type == 0){
            this.shortText.setText(R.string.all_has_show);
            loadingBar.setVisibility(View.GONE);
            this.retryLayout.setVisibility(View.GONE);
            this.shortLayout.setVisibility(View.VISIBLE);
        } else if(1 == this.type){
            this.shortText.setText(R.string.get_favor_bottom_tip);
            loadingBar.setVisibility(View.VISIBLE);
            this.retryLayout.setVisibility(View.GONE);
            this.shortLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // The loading row is retryLayout, the same view that receives the retry listener.
        this.retryLayout.setVisibility(View.VISIBLE);
        this.shortLayout.setVisibility(View.GONE);

        loadingText.setText(R.string.loading_wait);
    }

    /**
     * 设置重试按钮的点击事件
     *
     * @param listener OnClickListener
     */
    public void setRetryButtonOnClickListener(final OnClickListener listener) {
        // Clicks go to retryLayout, which only showLoading makes visible; the other show methods
        // set it GONE.
        this.retryLayout.setOnClickListener(listener);
    }
}
