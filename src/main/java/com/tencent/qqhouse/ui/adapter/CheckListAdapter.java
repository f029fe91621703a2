/*
 * An adapter for a list of search-condition values, drawn as one check box per row. A box is
 * checked when its value's id is in the caller's selected-id list.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.SearchConditionValue;

import java.util.List;

/**
 * 多选条件列表，每行一个复选框，id 在 selectedIds 中的行为选中状态。
 * 复选框本身不接收点击，由列表的 onItemClick 切换。
 */
public class CheckListAdapter extends ListDataAdapter<SearchConditionValue> {

    /**
     * The caller's list is held by reference, so changes made there appear on the next getView.
     */
    private List<String> selectedIds;

    public CheckListAdapter(Context context, List<String> selectedIds) {
        this.context = context;
        this.selectedIds = selectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox;
        if (convertView == null) {
            checkBox = new CheckBox(context);
            checkBox.setId(R.id.cb_unit_checkbox);
            // A non-focusable box lets the list row keep its item-click events.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        } else {
            // Recycled views are assumed to be CheckBoxes created by this method.
            checkBox = (CheckBox) convertView;
        }
        SearchConditionValue value = getItem(position);
        checkBox.setText(value.getName());
        // Matching uses contains, so ids are compared with equals, and a row is checked once for
        // any number of duplicate ids.
        checkBox.setChecked(selectedIds.contains(value.getId()));
        return checkBox;
    }
}
