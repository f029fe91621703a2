/*
 * Lists items describing what surrounds a house, each row showing a type name with a colon, an
 * icon and content text. A section header is made visible on the first row and on each row whose
 * section differs from the row above. The icon is chosen by comparing the type name against a
 * fixed set of localized string resources, with a default icon when none match.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HouseSurroundItem;

public class HouseSurroundAdapter extends ListDataAdapter<HouseSurroundItem> {

    /**
     * Sets the inherited context used for inflation, string and drawable lookups.
     */
    public HouseSurroundAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurroundViewHolder h;
        if (convertView == null) {
            h = new SurroundViewHolder();
            // Inflating against the parent without attaching lets the parent's layout params apply
            // to the row.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_surround, parent, false);
            h.sectionText = (TextView) convertView
                    .findViewById(R.id.txt_section_name);
            h.typeNameText = (TextView) convertView
                    .findViewById(R.id.txt_type_name);
            h.typeContentText = (TextView) convertView
                    .findViewById(R.id.txt_type_content);
            convertView.setTag(h);
        } else {
            h = (SurroundViewHolder) convertView.getTag();
        }

        HouseSurroundItem item = items.get(position);
        if (item != null) {

            // The header text is set even when the header will be hidden, so a recycled row never
            // keeps another item's section text.
            h.sectionText.setText(item.getSection());
            // Row 0 shows a header when its section is non-empty; later rows show one only when
            // their section is non-empty and differs from a non-null previous item's. For example,
            // sections "A", "A", "B" show headers on rows 0 and 2.
            if (position == 0 && !TextUtils.isEmpty(item.getSection())) {
                h.sectionText.setVisibility(View.VISIBLE);
            } else {
                if (position - 1 >= 0) {
                    HouseSurroundItem preItem = items.get(position - 1);
                    if (preItem != null
                            && !TextUtils.isEmpty(item.getSection())
                            && !item.getSection().equals(preItem.getSection())) {
                        h.sectionText.setVisibility(View.VISIBLE);
                    } else {
                        h.sectionText.setVisibility(View.GONE);
                    }
                } else {
                    h.sectionText.setVisibility(View.GONE);
                }
            }

            // The colon is appended only for display; setTypeIcon gets the raw type name so it can
            // match the resource strings.
            h.typeNameText.setText(item.getType_name() + ":");
            setTypeIcon(item.getType_name(), h.typeNameText);
            h.typeContentText.setText(item.getType_content());
        }

        return convertView;
    }

    /**
     * Checks the type against each localized resource string in order, and the first exact match
     * picks the icon; unmatched types fall through to the default drawable.
     */
    private void setTypeIcon(String type, TextView typeNameText) {
        Drawable drawable;
        if (type.equals(context
                .getString(R.string.house_surrounding_config_traffic))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_gongjiao);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_ditie))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_ditie);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_school))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_xuexiao);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_buy))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_gouwu);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_hospitle))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_hospital);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_life))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_shengho);
        } else if (type
                .equals(context
                        .getString(R.string.house_surrounding_config_recreation))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_yule);
        } else if (type.equals(context
                .getString(R.string.house_surrounding_config_cater))) {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_canyin);
        } else {
            drawable = context.getResources().getDrawable(
                    R.drawable.ic_surrounding_config_default);
        }
        // Only a left drawable is set and the other sides are cleared; intrinsic bounds size the
        // icon without a separate setBounds call.
        typeNameText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private class SurroundViewHolder {
        TextView typeNameText;
        TextView sectionText;
        TextView typeContentText;
    }
}
