// Stand-in for the QBar scanner's ScanFrameView (com.tencent.qbar): the viewfinder laid over the
// camera preview, a square in the middle of the given area with the rest dimmed.
package com.tencent.qbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanFrameView extends View {

    private final Rect frame;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanFrameView(Context context, int width, int height) {
        super(context);
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 3;
        frame = new Rect(left, top, left + size, top + size);
    }

    public Rect getFrameRect() {
        return frame;
    }

    /** The frame's top edge within the view. */
    public int getCustomTop() {
        return frame.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF1AAD19);
        canvas.drawRect(frame, paint);
    }
}
