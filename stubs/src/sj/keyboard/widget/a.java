// Stand-in for the emoticon keyboard library's EmoticonSpan (sj.keyboard.widget.a, its name in the
// build the app was written against): an emoticon image in place of its text.
package sj.keyboard.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class a extends ImageSpan {

    public a(Drawable drawable) {
        super(drawable);
    }
}
