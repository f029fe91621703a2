/*
 * An EditText that shows a clear icon on its right side while it is focused and not empty, and
 * empties the text when a touch is released over that icon. The icon comes from a styled
 * attribute, with btn_remove as the default. The focus listener and the text watcher both call
 * updateClearIcon, while the touch listener does the hit test and the clearing.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tencent.qqhouse.AppStyleables;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class ClearContentEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener { 

	private Drawable clearDrawable; 

	public ClearContentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context
				.obtainStyledAttributes(attrs,
						AppStyleables.NavigationBarStyleable.ClearContentEditText);

		// Reads index 0 of the styleable array, falling back to btn_remove when the attribute is
		// absent.
		int buttonDrawable = typedArray.getResourceId(0,
				R.drawable.btn_remove);
		typedArray.recycle();
		initClearDrawable(buttonDrawable);
		initListeners();
	}

	private void initClearDrawable(int buttonDrawable) {
		clearDrawable = getResources().getDrawable(buttonDrawable);
		// setCompoundDrawables uses the drawable's own bounds, unlike the WithIntrinsicBounds
		// variant, so the bounds must be set here or the icon has zero size.
		if (clearDrawable != null) {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
					clearDrawable.getIntrinsicHeight());	
		}
		// Only when no right padding is set, 10dp is added so the icon does not touch the edge.
		if (getPaddingRight()==0) setPadding(getPaddingLeft(), getPaddingTop(), DeviceInfoUtils.dp2px(10), getPaddingBottom());
	}

	private void initListeners() {
		setOnTouchListener(this);
		setOnFocusChangeListener(this);
		addTextChangedListener(new ClearTextWatcher());
	}

	private void updateClearIcon() {
		boolean isVisible = isFocused() && !TextUtils.isEmpty(getText().toString());
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1],
				isVisible ? clearDrawable : null,
				getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit test checks only x. For example, with a width of 400, right padding 20
				// and an icon 40 wide, releases past x = 340 count as hits.
				boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()));
				if (isInnerWidth) {
					// Clearing fires the text watcher, which then hides the icon because the text
					// is empty.
					setText("");
				}
			}
		}
		// Returning false lets EditText still handle the touch for focus and cursor placement.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		updateClearIcon();
	}

	private class ClearTextWatcher implements TextWatcher { 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			updateClearIcon();
		} 
	} 
}
