/*
 * Adapter for one option column: it shows each OptionValue's description and colours rows by
 * matching index_description keys against a selection string given through setSelected. A key
 * found anywhere in that string turns blue unless it is 不限; the key that ends the string gets the
 * white background and keeps blue only when it is the whole string. Row clicks are forwarded by
 * position to the registered listener.
 */
package com.tencent.qqhouse.ui.view.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.ui.adapter.ListDataAdapter;
import com.tencent.qqhouse.utils.StringUtils;

public class OptionAdapter extends ListDataAdapter<NewCitySearchConfig.OptionValue> {

    public interface OptionItemClickListener {
        void onItemClick(View view, int pos);
    }

    private OptionItemClickListener clickListener;

    private String selectedText;

    private boolean highlightSelected = false;

    /**
     * Background for rows; FilterTabView switches it to the first-column selector when an option
     * column becomes the left column.
     */
    private int itemBackground;

    public OptionAdapter(Context context) {
        this.context = context;
        itemBackground = R.drawable.item_listview_backgroud_selector;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView content = null;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.view_filter_text_item, parent, false);
            content = (TextView) view.findViewById(R.id.txt_content);
            view.setTag(content);
        } else {
            content = (TextView) view.getTag();
        }

        final int pos = position;
        final NewCitySearchConfig.OptionValue item = items.get(position);
        if (item != null) {
            // Rows are recycled, so background and text colour are reset on each bind before the
            // selection checks.
            view.setBackgroundResource(itemBackground);

            content.setText(item.getOptiondesc());
            content.setTextColor(Color.parseColor("#6c6c6c"));

            if(getSelectedIds().contains(pos + "_" + item.getOptiondesc())){
                if (highlightSelected && !item.getOptiondesc().equals("不限")) {
                    content.setTextColor(Color.parseColor("#22afcc"));
                }
                // lastIndexOf finds the last occurrence. The item gets the white background only if
                // that occurrence runs to the end of the string.
                int indexBack = getSelectedIds().lastIndexOf(pos + "_" + item.getOptiondesc());
                if (getSelectedIds().substring(indexBack).equals(pos + "_" + item.getOptiondesc())) {
                    view.setBackgroundResource(R.drawable.listview_background_ffffff);
                    // Example: for 1_一居2_二居, row 2_二居 ends the string at index 4, so it gets white
                    // and grey text, while 1_一居 matches only by contains and stays blue.
                    if (indexBack != 0) {
                        content.setTextColor(Color.parseColor("#6c6c6c"));
                    }
                }
            }
        }
        // A new listener per bind captures this row's position, which is what the click listener
        // receives.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, pos);
                }
            }
        });

        return view;
    }

    public String getSelectedIds() {
        return StringUtils.nullToEmpty(selectedText);
    }

    /**
     * @param selectedText
     *            选中节点的路径
     * @param highlightSelected
     *            是否高亮显示选中项
     */
    public void setSelected(String selectedText, boolean highlightSelected) {
        // notifyDataSetChanged rebinds visible rows so the new selection shows at once.
        this.selectedText = selectedText;
        this.highlightSelected = highlightSelected;
        notifyDataSetChanged();
    }

    public void setItemBackground(int itemBackground) {
        this.itemBackground = itemBackground;
    }

    public void setOnItemClickListener(OptionItemClickListener listener) {
        this.clickListener = listener;
    }
}
