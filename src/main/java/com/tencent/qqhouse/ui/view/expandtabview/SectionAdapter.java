/*
 * Adapter for the left section column: it shows each SectionConfig's name and colours rows by
 * matching index_name keys against a selection string such as 0_区域1_户型. Any matching key turns
 * blue when highlightSelected is set; the key ending the string gets the white background, with
 * blue or grey text chosen by highlightExact. Row clicks are forwarded by position to the
 * registered listener.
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

public class SectionAdapter extends ListDataAdapter<NewCitySearchConfig.SectionConfig> {

    public interface SectionItemClickListener {
        void onItemClick(View view, int pos);
    }

    private SectionItemClickListener clickListener;

    private String selectedText;

    private boolean highlightSelected = false;

    /**
     * Defaults to true; FilterTabView passes false for a section that is open but has no stored
     * choice, so it shows as current without looking chosen.
     */
    private boolean highlightExact = true;

    public SectionAdapter(Context context) {
        this.context = context;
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
        final NewCitySearchConfig.SectionConfig item = items.get(position);

        if (item != null) {
            // Rows are recycled, so background and text colour are reset on each bind before the
            // selection checks.
            view.setBackgroundResource(R.drawable.item_first_listview_backgroud_selector);

            content.setText(item.getSectionname());
            content.setTextColor(Color.parseColor("#6c6c6c"));

            if (getSelectedIds().contains(pos + "_" + item.getSectionname())) {

                if (highlightSelected) {
                    content.setTextColor(Color.parseColor("#22afcc"));
                }
                // Only the key at the end of the string, found by its last occurrence, gets the
                // white background. Its colour then depends on highlightExact.
                int indexBack = getSelectedIds().lastIndexOf(pos + "_" + item.getSectionname());
                // Example: with 0_区域1_户型, 0_区域 matches only by contains, while 1_户型 ends the
                // string and gets the white background.
                if (getSelectedIds().substring(indexBack).equals(pos + "_" + item.getSectionname())) {
                    view.setBackgroundResource(R.drawable.listview_background_ffffff);
                    if (highlightExact) {
                        content.setTextColor(Color.parseColor("#22afcc"));
                    } else {
                        content.setTextColor(Color.parseColor("#6c6c6c"));
                    }
                }
            }
        }

        // A new listener per bind captures this row's position for the click listener.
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
     *
     * @param selectedText 选中项的路径
     * @param highlightSelected 是否高亮选中项
     * @param highlightExact 末尾选中项是否高亮
     */
    public void setSelected(String selectedText, boolean highlightSelected, boolean highlightExact) {
        // All three values are replaced together and the visible rows rebound, so an earlier
        // highlightExact never carries over.
        this.selectedText = selectedText;
        this.highlightSelected = highlightSelected;
        this.highlightExact = highlightExact;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SectionItemClickListener listener) {
        this.clickListener = listener;
    }

}
