// Stand-in for the AndroidEmoji library's EmojiDisplayListener: puts an emoticon's image over a
// span of text.
package com.sj.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiDisplayListener {

    void onEmojiDisplay(Context context, Spannable spannable, String emoji, int fontSize, int start, int end);
}
