package com.tencent.qqhouse.ui.view;

import android.view.View;

/**
 * PickerDialog 选中回调
 */
public interface PickerListener {

    /**
     * @param view  打开选择框的视图，即 setData 传入的 view
     * @param index 选中项在数组中的下标
     */
    void onPick(View view, int index);
}
