/*
 * A list adapter that shows one plain text row per Ktsf item, holding the item's name, over a list
 * supplied by setDataList.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.model.pojo.Ktsf;

import java.util.List;

/**
 * 看图识房列表，每行显示楼盘名
 */
public class KtsfAdapter extends BaseAdapter {

    private Context context;

    private ListView listView;

    private List<Ktsf> dataList;

    public KtsfAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setDataList(List<Ktsf> dataList) {
        // Stores the reference only. No change notification is sent here.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be shown before data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this needs a non-null list.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Otherwise a fresh one is built.
        TextView nameView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        nameView.setText(dataList.get(position).getName());
        return nameView;
    }
}
