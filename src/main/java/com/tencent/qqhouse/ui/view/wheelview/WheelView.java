/*
 * Shows an adapter's items in a NumberPicker by copying their texts into a string array, with
 * value 0 mapped to the first item.
 */
package com.tencent.qqhouse.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel that picks one of its adapter's items; the current item is its index.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelAdapter<?> adapter) {
        String[] values = new String[adapter.getItemsCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = adapter.getItemText(i);
        }
        // Displayed values are cleared before the range changes, because NumberPicker fails when
        // the range grows past a shorter displayed-values array.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty adapter still gives the range 0 to 0, with no displayed values.
        setMaxValue(Math.max(0, values.length - 1));
        setDisplayedValues(values.length == 0 ? null : values);
        setWrapSelectorWheel(false);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
