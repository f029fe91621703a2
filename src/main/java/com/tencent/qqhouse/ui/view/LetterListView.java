/*
 * Draws a vertical strip of section labels and turns touches on it into label selections.
 * dispatchTouchEvent maps the touch's y position to an index into sections and reports a changed
 * index to the listener. It also shows the label in an optional overlay TextView and redraws, so
 * onDraw highlights the selected entry. A posted OverlayThread hides the overlay 500 ms after the
 * last change, and lifting the finger clears the selection.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 显示字母表的自定义View
 */

public class LetterListView extends View {

    public String[] sections;

    private OnTouchingLetterChangedListener touchingLetterListener;

    private Paint paint = new Paint();

    /**
     * -1 means nothing is selected; ACTION_UP sets it back to -1.
     */
    private int selectedIndex = -1;

    private TextView overlayText;

    private OverlayThread overlayThread = new OverlayThread();

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSections(String[] sections) {
        this.sections = sections;
        invalidate();
    }

    public void setTextView(TextView mTextDialog) {
        this.overlayText = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置字母表显示的区域参数
        if (sections != null && sections.length > 0) {
            int length = sections.length;
            int height = getHeight();
            int width = getWidth();
            // Integer division gives each label an equal slot. Example: a height of 520 with 26
            // sections makes 20 px slots, so label 0 has its baseline at y 20 and label 25 at y
            // 520.
            int singleHeight = height / length;
            for (int i = 0; i < length; i++) {
                paint.setTextSize(DeviceInfoUtils.sp2px(12));
                paint.setColor(Color.parseColor("#15afde"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                if (i == selectedIndex) {
                    paint.setColor(Color.parseColor("#3399ff"));
                    paint.setFakeBoldText(true);
                }

                float xPos = width / 2 - paint.measureText(sections[i]) / 2;
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(sections[i], xPos, yPos, paint);
                // The reset clears the highlight colour and fake bold so they do not carry over to
                // the next label. This is why every paint setting is reapplied at the top of each
                // pass.
                paint.reset();// 重置画笔
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (sections == null || sections.length == 0) {
            // Touches are consumed even when there are no sections, so nothing below receives
            // them.
            return true;
        }
        final int length = sections.length;
        // Example: y 105 on a 520 px strip with 26 sections gives 5.25, truncated to 5. Touches
        // far enough outside the strip give indexes outside 0 to length-1, which the range check
        // below rejects.
        final int currentSelectedIndex = (int) (event.getY() / getHeight() * length);
        OnTouchingLetterChangedListener listener;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selectedIndex != currentSelectedIndex) {
                    listener = touchingLetterListener;
                    // Selection, overlay and redraw all depend on a listener being set; without
                    // one the strip never highlights.
                    if (listener != null && currentSelectedIndex >= 0 && currentSelectedIndex < length) {
                        listener.onTouchingLetterChanged(sections[currentSelectedIndex]);
                        if (overlayText != null) {
                            overlayText.setText(sections[currentSelectedIndex]);
                            overlayText.setVisibility(View.VISIBLE);
                            // Removing the pending hide first restarts the 500 ms delay, so the
                            // overlay stays up while the finger keeps changing letters.
                            removeCallbacks(overlayThread);
                            postDelayed(overlayThread, 500);

                        }
                        selectedIndex = currentSelectedIndex;
                        invalidate();
                    }
                }
                break;

            // Moves are handled the same way as the initial press.
            case MotionEvent.ACTION_MOVE:
                if (selectedIndex != currentSelectedIndex) {
                    listener = touchingLetterListener;
                    if (listener != null && currentSelectedIndex >= 0 && currentSelectedIndex < length) {
                        listener.onTouchingLetterChanged(sections[currentSelectedIndex]);
                        if (overlayText != null) {
                            overlayText.setText(sections[currentSelectedIndex]);
                            overlayText.setVisibility(View.VISIBLE);
                            removeCallbacks(overlayThread);
                            postDelayed(overlayThread, 500);
                        }
                        selectedIndex = currentSelectedIndex;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only ACTION_UP clears the selection; other actions, such as a cancel, leave it
                // as it is. A hide task that is already posted is not removed here and still runs
                // later.
                selectedIndex = -1;
                invalidate();
                if (overlayText != null) {
                    overlayText.setText("");
                    overlayText.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterListener = onTouchingLetterChangedListener;
    }

    //添加文字提示框的信息等待0.5秒之后消失，消失的方法
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // Posted only when overlayText is set. It runs on the UI thread through the view's
            // message queue, not on a separate thread.
            overlayText.setVisibility(View.GONE);
        }

    }
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
