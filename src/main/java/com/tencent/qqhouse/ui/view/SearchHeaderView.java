/*
 * Inflates the search header layout and wraps its keyword TextView, so callers set its text and
 * click handler through this view.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

public class SearchHeaderView extends LinearLayout {

    private TextView keywordInput;

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The keyword view is found once here; both setText and setKeywordInputClick depend on this
     * lookup having succeeded.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_search_header, this);
        keywordInput = (TextView) findViewById(R.id.txt_keyword_input);
    }

    public void setKeywordInputClick(OnClickListener onClickListener) {
        keywordInput.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        keywordInput.setText(text);
    }
}
