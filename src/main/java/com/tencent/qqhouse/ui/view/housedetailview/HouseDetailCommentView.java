/*
 * Builds a padded card with one horizontal row of two checkable labels: the first for all
 * comments, the second for comments with pictures. initLayout creates the labels, initViews and
 * setData check the first one, and bindListeners wires the clicks. bindListeners uses both labels,
 * so it relies on initLayout having run first. Exactly one label is checked at a time, and
 * imageView's checked state is what the code reads as the current filter.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * Filter row of the comment tab: all comments, or only those with pictures. A change of filter is
 * handed to the listener.
 */
public class HouseDetailCommentView extends AbsHouseDetailView {
    private CheckedTextView allView;
    private CheckedTextView imageView;
    private OnCommentTypeChangeListener listener;

    public HouseDetailCommentView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        // The padding fields come from the base view in dp and are converted to pixels here.
        setPadding(DeviceInfoUtils.dp2px(paddingLeft), DeviceInfoUtils.dp2px(paddingTop),
                DeviceInfoUtils.dp2px(paddingRight), DeviceInfoUtils.dp2px(paddingBottom));
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        allView = createFilter("全部");
        imageView = createFilter("有图");
        row.addView(allView);
        row.addView(imageView);
        addView(row);
        setCardBackground();
    }

    private CheckedTextView createFilter(String text) {
        CheckedTextView view = new CheckedTextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(DeviceInfoUtils.dp2px(12), DeviceInfoUtils.dp2px(4), DeviceInfoUtils.dp2px(12), DeviceInfoUtils.dp2px(4));
        return view;
    }

    @Override
    void initViews() {
        select(false);
    }

    @Override
    void bindListeners() {
        allView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(false);
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(true);
            }
        });
    }

    /**
     * A tap on the label that is already checked does nothing, so a repeated tap never notifies
     * the listener. Example: with all checked, tapping all gives haveImgs false;
     * imageView.isChecked() is also false, so both are equal and the method returns.
     */
    private void change(boolean haveImgs) {
        if (imageView.isChecked() != haveImgs) {
            select(haveImgs);
            if (listener != null) {
                listener.onCommentTypeChange(haveImgs);
            }
        }
    }

    /**
     * Keeps the two labels mutually exclusive: the chosen one is checked and gets the first
     * colour, the other is unchecked and gets the second colour. It never notifies the listener.
     */
    private void select(boolean haveImgs) {
        allView.setChecked(!haveImgs);
        imageView.setChecked(haveImgs);
        allView.setTextColor(haveImgs ? Color.parseColor("#7F7F7F") : Color.parseColor("#1CB5CF"));
        imageView.setTextColor(haveImgs ? Color.parseColor("#1CB5CF") : Color.parseColor("#7F7F7F"));
    }

    /** A new house starts on all comments. */
    public void setData(HouseInfo houseInfo) {
        // The reset goes through select, not change, so the listener is not told about it.
        select(false);
    }

    public void setOnCommentTypeChangeListener(OnCommentTypeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCommentTypeChangeListener {
        void onCommentTypeChange(boolean haveImgs);
    }
}
