// Stand-in for the AndroidEmoji library's EmojiDisplayListener (com.sj.emoji.a, its name in the
// build the app was written against): puts an emoticon's image over a span of text.
package com.sj.emoji;

import android.content.Context;
import android.text.Spannable;

public interface a {

    void a(Context context, Spannable spannable, String emoji, int fontSize, int start, int end);
}
