// Stand-in for the emoticon keyboard library's EmoticonsKeyboardUtils (sj.keyboard.utils.a, its
// name in the build the app was written against).
package sj.keyboard.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class a {

    /** The height of a line of the view's text, in pixels: the size emoticons are drawn at. */
    public static int a(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(Math.max(metrics.bottom - metrics.top, textView.getTextSize()));
    }
}
