/*
 * Header view for the comment list; it inflates a layout holding the news title, source and time
 * text views and lets the caller set each text.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

/**
 * 新闻评论界面的头部View，包含被评论新闻标题，来源等
 */
public class NewsCommentHeaderView extends LinearLayout {
	private TextView titleView;
	private TextView sourceView;
	private TextView timeView;
	
	public NewsCommentHeaderView(Context context) {
		super(context);	
		initViews(context);	
	}
	
	public NewsCommentHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initViews(context);	
	}
	
	private void initViews(Context context) {
		// View.inflate attaches the layout to this LinearLayout, so the findViewById calls below
		// search its inflated children; the setters need these fields non-null.
		View.inflate(context, R.layout.layout_news_comment_header, this);
		titleView = (TextView) findViewById(R.id.txt_news_title);
		sourceView = (TextView) findViewById(R.id.txt_news_source);
		timeView = (TextView) findViewById(R.id.txt_news_time);
	}
	
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	public void setSourceText(String source) {
		sourceView.setText(source);
	}
	
	public void setTimeText(String time) {
		timeView.setText(time);
	}
}
