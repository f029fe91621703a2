package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * Popup window shown over a given view.
 */
public class AnchorPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;

    /**
     * The parent view only sets the initial content. showAnchored replaces it with the anchor view
     * before showing.
     */
    public AnchorPopupWindow(Context context, View parent) {
        super(parent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.contentView = parent;
        // A background drawable must be set, even an empty one, for setOutsideTouchable to dismiss
        // the popup on outside touches.
        this.setBackgroundDrawable(new BitmapDrawable(
                context.getResources()));
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.update();
    }

    public void showAnchored(View parentView,
                             View anchorView,
                             float x,
                             float y) {
        showAnchored(parentView, anchorView, x, y, 0);
    }

    /**
     * show the anchor popup window
     *
     * @param parentView view the popup is shown over
     * @param anchorView view shown as the popup's content
     * @param x          if flag = 1, the x position of the popup; unused otherwise
     * @param y          if flag = 0, the popup is placed 40dp above this y position
     *                   if flag = 1, the y position of the popup
     * @param flag       if flag = 0, the popup is centered horizontally over parentView
     *                   if flag = 1, the popup is placed at (x, y)
     */
    public void showAnchored(View parentView,
                             View anchorView,
                             float x,
                             float y,
                             int flag) {
        this.contentView = anchorView;
        this.setContentView(contentView);

        // The content must be measured here because getMeasuredWidth below is 0 until the view has
        // been measured.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] fatherLocation = new int[2];
        parentView.getLocationOnScreen(fatherLocation);
        // Centers the popup on the parent. Example: parent at screen x 100 and 400px wide, content
        // 200px wide, gives 100 + 200 - 100 = 200.
        int xPos = fatherLocation[0] + parentView.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        int yPos = (int) (y - DeviceInfoUtils.dp2px(40));
        if (flag == 1) {
            xPos = Math.round(x);
            yPos = Math.round(y);
        }
        // With NO_GRAVITY, xPos and yPos are offsets from the window's top-left corner.
        showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, yPos);
    }

}
