// Stand-in for the emoticon keyboard library's EmoticonFilter: EmoticonsEditText hands each text
// change to its filters, and the static helper loads an emoticon image from the app's assets.
package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The image of the asset file of that name, or null when there is none. */
    public static Drawable getDrawableFromAssets(Context context, String name) {
        if (name == null) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(name);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
