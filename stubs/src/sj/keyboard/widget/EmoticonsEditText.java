// Stand-in for the emoticon keyboard library's EmoticonsEditText (sj.keyboard.widget): the chat
// input. Every text change goes to the emoticon filters added with addEmoticonFilter(...), and
// size changes to the listener.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsEditText extends EditText {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private List<sj.keyboard.interfaces.EmoticonFilter> filters;
    private OnSizeChangedListener sizeChangedListener;

    public EmoticonsEditText(Context context) {
        this(context, null);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoticonFilter(sj.keyboard.interfaces.EmoticonFilter filter) {
        if (filters == null) {
            filters = new ArrayList<sj.keyboard.interfaces.EmoticonFilter>();
        }
        filters.add(filter);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called by EditText's own constructor too, before this class's fields are set.
        if (filters != null) {
            for (sj.keyboard.interfaces.EmoticonFilter filter : filters) {
                filter.filter(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
