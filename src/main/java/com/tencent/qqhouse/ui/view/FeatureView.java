/*
 * A LinearLayout whose constructor only sets vertical orientation and keeps the context.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FeatureView extends LinearLayout{
	private Context context;
	
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
	}
}
