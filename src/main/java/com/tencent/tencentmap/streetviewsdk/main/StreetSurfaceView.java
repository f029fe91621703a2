/*
 * Adds nothing to GLSurfaceView; both constructors pass straight to the superclass, leaving
 * renderer setup to callers.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class StreetSurfaceView extends GLSurfaceView {
	public StreetSurfaceView(Context context) {
		super(context);
	}

	public StreetSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
