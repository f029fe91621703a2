/*
 * Reports the soft keyboard opening and closing by watching this layout's height changes.
 * onSizeChanged posts a check that compares the new height with the old height and with the screen
 * height, then calls the registered listener.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 监听输入法软键盘打开和关闭事件。
 */
public class InputMethodEventView extends RelativeLayout {

    OnInputMethodChangeListener listener;

    public void setInputMethodChangeListener(OnInputMethodChangeListener listener) {
        this.listener = listener;
    }

    public InputMethodEventView(Context context) {
        super(context);
    }

    public InputMethodEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // Posted so the callback runs after the current layout pass. The listener is checked
            // again inside because it may be replaced or cleared before the task runs.
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: a drop from 1800 to 1000 px counts as shown. Growing back to 1850
                    // on a 1920 px screen leaves a 70 px gap, under 150, so it counts as hidden.
                    // The first size change, where oldh is 0, fires neither callback.
                    if (oldh - h > 100) { // 高度减少超过100，视为键盘显示
                        if (listener != null) {
                            listener.onKeyboardShown();
                        }
                    } else if (oldh != 0){ // oldh为0时不处理
                        // 当前高度与屏幕高度相差小于150，视为键盘隐藏
                        if (DeviceInfoUtils.getScreenHeight() - h < 150) {
                            if (listener != null) {
                                listener.onKeyboardHidden();
                            }
                        }
                    }
                }
            });
        }
    }

    public interface OnInputMethodChangeListener {
        /**
         * 键盘显示
         */
        public void onKeyboardShown();

        /**
         * 键盘隐藏
         */
        public void onKeyboardHidden();
    }
}
