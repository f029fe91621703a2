/*
 * Shows each NewsData entry as a row with its summary and its update date, reusing row views
 * through a ViewHolder kept in each row's tag.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsListAdapter extends ListDataAdapter<NewsData> {

	private class ViewHolder {
		TextView summaryView;
		TextView dateView;
	}

	public NewsListAdapter(Context context, ListView listView) {
		// context and listView are fields inherited from ListDataAdapter.
		this.context = context;
		this.listView = listView;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// inflate layout
			holder = new ViewHolder();
			// Inflated against the parent without attaching, so the XML layout parameters apply
			// and the list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_news_list, parent, false);
			holder.summaryView = (TextView) convertView.findViewById(R.id.txt_summary);
			holder.dateView = (TextView) convertView.findViewById(R.id.txt_date);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsData newsData = items.get(position);
		if (newsData != null) {
			holder.summaryView.setText(newsData.getSummary());
			// Built with the default locale, hence the suppressed lint warning; a new formatter is
			// made for every bound row.
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			// getUpdateTime is a count of seconds held as a string, multiplied by 1000 for
			// milliseconds; a null or non-numeric value throws NumberFormatException, which
			// nothing here catches.
			String dateString = format.format(new Date((Long.parseLong(newsData.getUpdateTime()) * 1000)));

			holder.dateView.setText(dateString);
		}
		return convertView;
	}

}
