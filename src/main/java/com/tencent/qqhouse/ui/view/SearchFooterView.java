/*
 * Inflates the search footer layout into this LinearLayout and exposes its search and reset
 * buttons only through setters that attach click listeners.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;

public class SearchFooterView extends LinearLayout {
    private Button searchButton;

    private Button resetButton;

    public SearchFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The buttons are looked up once, during construction, so the setters work any time after
     * that; if the layout lacked either id, that field would stay null and its setter would throw.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_search_footer, this);
        searchButton = (Button) findViewById(R.id.btn_search);
        resetButton = (Button) findViewById(R.id.btn_reset);
    }

    public void setSearchBtnClick(OnClickListener onClickListener) {
        searchButton.setOnClickListener(onClickListener);
    }

    public void setResetBtnClick(OnClickListener onClickListener) {
        resetButton.setOnClickListener(onClickListener);
    }
}
