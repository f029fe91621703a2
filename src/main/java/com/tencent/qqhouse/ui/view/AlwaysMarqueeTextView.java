/*
 * Scrolls one line of text sideways, one pixel per tick, with the view acting as its own Runnable
 * and reposting itself through the view's message queue. onDraw measures the text width once.
 * run() moves the scroll position and reposts itself every speed milliseconds until stopScroll is
 * called. startScroll removes any pending callback before posting, so only one scroll loop runs at
 * a time. When the scroll reaches the text width, the view hides, rewinds, and sets the counter to
 * minus the view width, so the text enters again from the right.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView implements Runnable {
    
    /**
     * 当前需要移动控件的距离
     */
    private int currentScrollX;// 当前滚动的距离
    private boolean isStop = false;
    private int textWidth;
    /**
     * textWidth stays 0 until the first onDraw, so run() called before that returns at once if the
     * view has any width.
     */
    private boolean isMeasure = false;
    
    /**
     * 滚动延时
     */
    private int speed = 5;
    
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }
    
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMeasure) {// 文字宽度只需获取一次就可以了
            getTextWidth();
            isMeasure = true;
        }
    }
    
    /**
     * 获取文字宽度
     */
    private void getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);// 得到文字的宽度
    }
    
    @Override
    public void run() {
        this.setVisibility(View.VISIBLE);
        // This early return does not repost, so the loop ends here and text that fits the view
        // never moves; the view has already been made visible above.
        if (textWidth < this.getWidth()) {   //小于控件宽度不需要滚动
            return;
        }
        
        currentScrollX++;// 每次滚动一个像素
        scrollTo(currentScrollX, 0);
        // stopScroll only clears this flag, so the tick in progress still moves one pixel and then
        // simply does not repost.
        if (!isStop) {
            if (getScrollX() >= textWidth) {   //滚动完成后，设置控件不可见，下次滚动时则从头开始滚动
                this.setVisibility(View.INVISIBLE);
                scrollTo(0, 0);
                // Example: with a view width of 300 the counter becomes -300, and the next tick
                // scrolls to -299, so the text starts again at the right edge.
                currentScrollX = -getWidth();
            }
            //这里可以理解为每隔一个speed刷新一次view速度              
            //这里如果设置过小，会导致View大量刷新。
            this.postDelayed(this, speed);
        }
    }
    
    /**
     * When isOdd is true, the first tick waits 2000 ms; otherwise it runs on the next pass of the
     * message queue.
     */
    public void startScroll(boolean isOdd) {
        isStop = false;
        this.removeCallbacks(this);
        if (isOdd) {
            postDelayed(this, 2000);
        } else {
            post(this);
        }
    }
    
    public void stopScroll() {
        isStop = true;
    }
    
    /**
     * This resets only the counter and does not call scrollTo, so the first tick after the delay
     * jumps to position 1.
     */
    public void startFor0() {
        currentScrollX = 0;
        startScroll(true);
    }
    
    
}
