/*
 * A single-choice picker built on AlertDialog. setData stores the title, labels, anchor view and
 * preselected index, and show builds the dialog from them, so setData must run first. Picking an
 * item closes the dialog and passes the anchor view and the picked index to the listener.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 单列选择框：列出一组文字，选中一项后关闭并回调 PickerListener
 */
public class PickerDialog {

    private Activity activity;

    private PickerListener pickerListener;

    private String title;

    private String[] items;

    private int selectedIndex;

    private View anchorView;

    public PickerDialog(Activity activity) {
        this.activity = activity;
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    /**
     * @param selectedItem 当前显示的文字，在 items 中找不到时选中第一项
     * @param view         回调时原样传回，用来区分是哪一项打开的选择框
     */
    public void setData(String title, String[] items, String selectedItem, View view) {
        this.title = title;
        this.items = items;
        this.anchorView = view;
        // Defaults to the first item. The loop runs to the end, so with duplicates the last match
        // wins. For example, items {a, b, a} with selectedItem a gives index 2.
        selectedIndex = 0;
        for (int i = 0; i < items.length; i++) {
            // Every entry in items is dereferenced, so none may be null. A null selectedItem
            // simply matches nothing.
            if (items[i].equals(selectedItem)) {
                selectedIndex = i;
            }
        }
    }

    public void show() {
        // Nothing is shown once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on the first tap, so the list acts as a picker with no
                        // confirm button.
                        dialog.dismiss();
                        if (pickerListener != null) {
                            pickerListener.onPick(anchorView, which);
                        }
                    }
                }).show();
    }
}
