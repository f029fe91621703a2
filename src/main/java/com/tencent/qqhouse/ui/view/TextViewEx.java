/*
 * Splits one string across two text views: the leading part that fits in the width of overflowView
 * goes there and the rest goes into this view. setSplitText stores the text and size and arms a
 * flag, and the split runs during onLayout, once per arming. When this view ends up with 12 or
 * more characters, both views are set one pixel smaller and the split is redone. One character is
 * moved across the break so the first part does not end with an opening bracket and the second
 * does not start with listed punctuation.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView扩展类，可智能排版
 *
 */
public class TextViewEx extends TextView {
    /**
     * Makes splitTextToFit run once until it is armed again.
     */
    private boolean needsSplit = false;
    private String text;
    private TextView overflowView;
    private float textSize = 0;

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置智能排版文本
     */
    public void setSplitText(String text, TextView overflowView, float textSize) {
        needsSplit = true;
        this.text = text == null ? "" : text;
        this.overflowView = overflowView;
        this.textSize = textSize;
        // A non-positive size leaves both views at their current sizes.
        if (this.textSize > 0) {
            if (this.overflowView != null) {
                this.overflowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        splitTextToFit();

        // The smaller size is computed from the stored textSize, so later layouts use the same
        // size each time.
        if (textSize > 0 && overflowView != null && getText().length() >= 12) {
            overflowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
            needsSplit = true;
            splitTextToFit();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    private void splitTextToFit() {
        if (needsSplit) {
            needsSplit = false;
            // Counts how many characters fit in overflowView's width using this view's paint. This
            // needs overflowView set; n is 0 when the width is 0.
            int n = getPaint().breakText(text, true, overflowView.getWidth(), null);
            if (n > 0 && n != text.length()) {
                if (n < text.length()) {
                    // The last character that fits; an opening bracket there is moved down to this
                    // view.
                    char firstChar = text.charAt(n - 1);
                    if (firstChar == '(' || firstChar == '（' || firstChar == '[' || firstChar == '【') {
                        overflowView.setText(text.substring(0, n - 1));
                        setText(text.substring(n - 1));
                        return;
                    } else {
                        // The first character left over; if it is punctuation, the last fitting
                        // character moves down with it, e.g. "ABC，D" with n 3 gives "AB" and
                        // "C，D".
                        char character = text.charAt(n);
                        if (character == '，' || character == '。' || character == '！' || character == '；' ||
                                character == ',' || character == '、' || character == '.' || character == '!' || character == ';' ||
                                character == ')' || character == '）' || character == ']' || character == '】'
                                ) {
                            overflowView.setText(text.substring(0, n - 1));
                            setText(text.substring(n - 1));
                            return;
                        }
                    }
                    overflowView.setText(text.substring(0, n));
                    setText(text.substring(n));
                }
            } else {
                // Text that fits entirely, or when nothing fits, goes wholly to overflowView and
                // this view is emptied.
                overflowView.setText(text);
                super.setText("");
            }
        }
    }
}
