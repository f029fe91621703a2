/*
 * Binds keyword suggestion rows for search, showing the house name in grey and the house type in
 * blue through one HTML string. A history title bar can appear above the first row.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.Keyword;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;

public class SearchKeywordAdapter extends ListDataAdapter<Keyword> {
    private Context context8;
    private TextView titleView;
    private TextView contentView;
    private ImageView divider;

    public SearchKeywordAdapter(Context context) {
        super();
        this.context8 = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder = ViewHolderHelper.from(context8, convertView, parent, R.layout.item_search_keyword);
        titleView = (TextView) holder.getView(R.id.item_search_keyword_title_bar);
        contentView = (TextView) holder.getView(R.id.item_search_keyword_content);
        divider = (ImageView) holder.getView(R.id.item_divider);
        // Hidden on every bind and shown again below only in one case, so recycled rows never keep
        // it.
        titleView.setVisibility(View.GONE);
        // The divider is restyled on every row: full width, a 10dp left margin and a 1dp height,
        // in a light grey.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.leftMargin = DeviceInfoUtils.dp2px(10);
        params.height = DeviceInfoUtils.dp2px(1);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#e1e1e3"));
        Keyword keyword = items.get(position);
        if (keyword != null) {
            // A non-empty house count puts an empty string in the name slot, so only the type
            // shows, in blue.
            if (!TextUtils.isEmpty(keyword.getHouseCount())) {
                contentView.setText(Html.fromHtml(String.format("<font color=\"#636363\">%1$s</font><font color=\"#16B6DB\">%2$s</font>", "", keyword.getHouseType())));
            } else {
                // The title bar shows only when the first row is a history keyword with no house
                // count.
                if (keyword.isHistoryKeyword() && position == 0) {
                    titleView.setVisibility(View.VISIBLE);
                }
                // Four non-breaking spaces, written as &#160;, separate the name from a non-empty
                // type; with an empty type the blue slot is left empty.
                if (TextUtils.isEmpty(keyword.getHouseType())) {
                    contentView.setText(Html.fromHtml(String.format("<font color=\"#636363\">%1$s</font><font color=\"#16B6DB\">%2$s</font>", keyword.getHouseName(), "")));
                } else {
                    contentView.setText(Html.fromHtml(String.format("<font color=\"#636363\">%1$s</font><font color=\"#16B6DB\">%2$s</font>", keyword.getHouseName(), "&#160;&#160;&#160;&#160;" + keyword.getHouseType())));
                }
            }
        }
        return holder.getRootView();
    }
}
