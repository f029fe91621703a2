/*
 * Binds score history records to list rows showing a name, a time and a score. Rows are reused
 * through a holder kept in the view tag.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.QBHistory;

public class HistoryAdapter extends ListDataAdapter<QBHistory> {

	public HistoryAdapter(Context context) {
		super();
		this.context = context;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new HistoryViewHolder();
			// Inflating with a null parent means the root's layout params from the XML are not
			// applied; the lint warning for this is suppressed above.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qb_history, null);
			viewHolder.sourceText = (TextView) convertView.findViewById(R.id.source);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
			viewHolder.scoreText = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		// If the item list or the entry is null, the texts are not touched, so a recycled row
		// keeps showing its previous record.
		if (null != getItems()) {
			QBHistory qbHistory = getItems().get(position);
			if (null != qbHistory) {
				viewHolder.sourceText.setText(qbHistory.getName());
				viewHolder.timeText.setText(qbHistory.getTime());
				viewHolder.scoreText.setText(qbHistory.getScore());
			}
		}
		return convertView;
	}
	
	private class HistoryViewHolder {
		TextView sourceText;
		TextView timeText;
		TextView scoreText;
	}
}
