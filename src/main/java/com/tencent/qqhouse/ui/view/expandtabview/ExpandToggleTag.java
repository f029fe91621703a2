/*
 * A checkable tag that holds a text label and an arrow, inflated from view_filter_tag. toggle and
 * setChecked switch both the text colour and the arrow drawable between a selected look and a
 * normal look.
 */
package com.tencent.qqhouse.ui.view.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

public class ExpandToggleTag extends LinearLayout implements Checkable {

	private Context context;
	private TextView tagText;
	private ImageView arrowImage;
	private boolean checked = false;

	public ExpandToggleTag(Context context) {
		super(context);
		init(context);
	}

	public ExpandToggleTag(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
        // Weight 1 on each tag gives the tags equal shares of a horizontal row's width.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		LayoutInflater.from(this.context).inflate(R.layout.view_filter_tag, this, true);
		tagText = (TextView) findViewById(R.id.tag_txt);
		arrowImage = (ImageView) findViewById(R.id.tag_img);
	}

	public void setTagText(String text) {
		tagText.setText(text);
	}

	@Override
	public void setChecked(boolean checked) {
		// Repaints only when the state changes, unlike toggle, which always repaints.
		if (this.checked != checked) {
			this.checked = checked;
			updateAppearance();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		checked = !checked;
		updateAppearance();
	}

	private void updateAppearance() {
		if (isChecked()) {
			tagText.setTextColor(Color.parseColor("#22afcc"));
			arrowImage.setBackgroundResource(R.drawable.title_bar_arrow_selected);
		} else {
			tagText.setTextColor(Color.parseColor("#141414"));
			arrowImage.setBackgroundResource(R.drawable.title_bar_arrow_nor);
		}
	}
}
