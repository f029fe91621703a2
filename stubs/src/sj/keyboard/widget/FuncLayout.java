// Stand-in for the emoticon keyboard library's FuncLayout (sj.keyboard.widget): the panel area
// under the input bar. It shows one panel at a time, keyed by an int, and tells its listeners
// when a panel opens (with its height) and when the area closes.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FuncLayout extends FrameLayout {

    /** OnFuncPop(height) when a panel pops up, OnFuncClose() when the panels close. */
    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    public static final int DEF_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> panels = new SparseArray<View>();
    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<OnFuncKeyBoardListener>();
    private int currentKey = DEF_KEY;

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        View old = panels.get(key);
        if (old != null) {
            removeView(old);
        }
        panels.put(key, view);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    public boolean isShowing(int key) {
        return getVisibility() == VISIBLE && currentKey == key;
    }

    public void showFuncView(int key) {
        View panel = panels.get(key);
        if (panel == null) {
            return;
        }
        for (int i = 0; i < panels.size(); i++) {
            panels.valueAt(i).setVisibility(panels.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentKey = key;
        setVisibility(VISIBLE);
        int height = getLayoutParams() != null ? getLayoutParams().height : getHeight();
        for (OnFuncKeyBoardListener listener : new ArrayList<OnFuncKeyBoardListener>(listeners)) {
            listener.OnFuncPop(height);
        }
    }

    public void hideAllFuncView() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        currentKey = DEF_KEY;
        for (OnFuncKeyBoardListener listener : new ArrayList<OnFuncKeyBoardListener>(listeners)) {
            listener.OnFuncClose();
        }
    }
}
