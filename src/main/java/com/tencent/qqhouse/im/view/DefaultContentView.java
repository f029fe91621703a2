/*
 * A vertical LinearLayout inside the scroll view holds the rows. setDataList rebuilds it with one
 * padded TextView per model, and each row's click reports that model's content to the listener set
 * at the moment of the tap.
 */
package com.tencent.qqhouse.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qqhouse.im.model.data.DefaultContentModel;

import java.util.List;

/**
 * Panel of quick replies under the chat input; tapping one hands its text to the listener.
 */
public class DefaultContentView extends ScrollView {
    private final LinearLayout container;
    private OnContentSelectedListener listener;

    public DefaultContentView(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setDataList(List<DefaultContentModel> list) {
        // Old rows are removed first, so each call replaces the panel instead of adding to it. A
        // null list throws when iterated.
        container.removeAllViews();
        // Converts 12dp to pixels for the screen's density; at density 3 this gives 36px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (final DefaultContentModel model : list) {
            TextView item = new TextView(getContext());
            item.setText(model.getContent());
            item.setTextColor(Color.parseColor("#252525"));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when a row is tapped, so setCallBack may come before or
                    // after setDataList. With no listener, taps do nothing.
                    if (listener != null) {
                        listener.onContentSelected(model.getContent());
                    }
                }
            });
            container.addView(item);
        }
    }

    public void setCallBack(OnContentSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnContentSelectedListener {
        void onContentSelected(String content);
    }
}
