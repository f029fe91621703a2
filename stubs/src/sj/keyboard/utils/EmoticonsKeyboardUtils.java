// Stand-in for the emoticon keyboard library's EmoticonsKeyboardUtils.
package sj.keyboard.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class EmoticonsKeyboardUtils {

    /** The height of a line of the view's text, in pixels: the size emoticons are drawn at. */
    public static int getFontHeight(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(Math.max(metrics.bottom - metrics.top, textView.getTextSize()));
    }
}
