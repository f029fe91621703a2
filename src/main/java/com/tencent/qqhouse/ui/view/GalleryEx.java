/*
 * Makes a gallery move exactly one item per fling, whatever the fling velocity, by turning the
 * fling into a single D-pad key press.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/*
 * a Gallery class which can response to flinger event.
 */
public class GalleryEx extends Gallery {

	public GalleryEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a fling from x = 300 to x = 100 moves the finger left, which presses right and
		// advances to the next item.
		if (e2.getX() <= e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		// Returning false means the gallery's own velocity-based scrolling is not run for this
		// fling.
		return false;
	}

}
