/*
 * Turns bracketed emoticon codes in text into image spans. filter(), for edits in an EditText, and
 * replaceEmoticons(), for a given Spannable, both find codes with EMOJI_PATTERN and map each one
 * to an asset file name through ExpressionData.emoticonMap. They then pass the match range to
 * setEmoticonSpan, which loads the drawable, sizes it and attaches it. Codes with no mapping stay
 * plain text unless a display listener is given.
 */
package com.tencent.qqhouse.imemoticonskeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonTextWatcher extends sj.keyboard.interfaces.EmoticonFilter {

    /**
     * A '[' and ']' around one or more ASCII letters, digits or CJK ideographs from U+4E00 to
     * U+9FA5; "[ab1]" matches, while "[]" and "[a b]" do not.
     */
    public final static Pattern EMOJI_PATTERN = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
    /**
     * -1 means not yet known; filter() fills it once from the EditText and it is reused afterwards.
     */
    private int emoticonSize = -1;


    @Override
    public void filter(EditText editText, CharSequence text, int offset,
                   int before, int count) {
        // Font height is measured on the first call only and is used as the emoticon size from
        // then on.
        emoticonSize = emoticonSize == -1 ? sj.keyboard.utils.EmoticonsKeyboardUtils.getFontHeight(
                (TextView) editText) : emoticonSize;
        // Spans from the edit offset to the end of the text are removed before matching again, so
        // text that is no longer a code does not keep a span.
        clearSpans(editText.getText(), offset, text.toString().length());
        // Matching runs on the text from offset onward, so positions are shifted back by offset:
        // for "hi[ab]" with offset 2, the match at 0..4 becomes span 2..6.
        Matcher matcher = matchEmoticons(text.toString().substring(offset, text.toString().length()));
        while(matcher != null && matcher.find()){
            String emoticon = matcher.group();
            String emoticonFileName = ExpressionData.emoticonMap.get(emoticon);
            if (!TextUtils.isEmpty(emoticonFileName)){
                setEmoticonSpan(editText.getContext(), editText.getText(), emoticonFileName, emoticonSize, matcher.start() + offset,
                        matcher.end() + offset);
            }
        }
    }

    public static Spannable replaceEmoticons(Context context,
                                             Spannable spannable, CharSequence text,
                                             int emoticonSize, com.sj.emoji.EmojiDisplayListener emojiChangeListener) {
        Matcher matcher = matchEmoticons(text);
        while (matcher != null && matcher.find()) {
            String emoticon = matcher.group();
            String emoticonFileName = ExpressionData.emoticonMap
                    .get(emoticon);
            // Without a listener, only mapped codes get a span; with one, every match goes to the
            // listener, including codes whose file name is null.
            if (emojiChangeListener == null) {
                if (!TextUtils.isEmpty(emoticonFileName)) {
                    setEmoticonSpan(context, spannable, emoticonFileName,
                            emoticonSize, matcher.start(),
                            matcher.end());
                }
            } else {
                emojiChangeListener.onEmojiDisplay(context, spannable, emoticonFileName,
                        emoticonSize, matcher.start(), matcher.end());
            }
        }
        return spannable;
    }


    public static Matcher matchEmoticons(CharSequence text) {
        return EMOJI_PATTERN.matcher(text);
    }

    /**
     * Removes every EmoticonSpan overlapping start..end; an empty range returns at once.
     */
    private void clearSpans(Spannable spannable, int start, int end) {
        if (start == end) {
            return;
        }
        sj.keyboard.widget.EmoticonSpan[] spans = spannable.getSpans(start, end,
                sj.keyboard.widget.EmoticonSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }
    }

    public static void setEmoticonSpan(Context context, Spannable spannable,
                                       String emoticonFileName, int emoticonSize, int start, int end) {
        // When getDrawableFromAssets() gives null, no span is set and the bracketed text is left as is.
        Drawable drawable = getDrawableFromAssets(context, emoticonFileName);
        if (drawable != null) {
            int width;
            // A size of -1 keeps the drawable's intrinsic width and height; any other size makes a
            // square of that many pixels.
            if (emoticonSize == -1) {
                emoticonSize = drawable.getIntrinsicHeight();
                width = drawable.getIntrinsicWidth();
            } else {
                width = emoticonSize;
            }
            drawable.setBounds(0, 0, width, emoticonSize);
            // INCLUSIVE_EXCLUSIVE lets text typed at the span's start join the span, but not text
            // typed right after its end.
            spannable.setSpan(new com.sj.emoji.EmojiSpan(drawable), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
