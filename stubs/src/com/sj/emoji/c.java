// Stand-in for the AndroidEmoji library's EmojiSpan (com.sj.emoji.c, its name in the build the app
// was written against): an emoticon image in place of its text.
package com.sj.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class c extends ImageSpan {

    public c(Drawable drawable) {
        super(drawable);
    }
}
