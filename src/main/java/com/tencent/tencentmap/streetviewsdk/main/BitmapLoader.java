/*
 * Loads bitmaps through a lazily created singleton that holds the context from SosoStreetView. It
 * does full ARGB_8888 decodes without density scaling, from resource ids or from assets under
 * tencentmap/street/. It also does bounds-only decodes that report just width and height, and
 * takes snapshots of a View adapted by TextureUtil. After destroy clears the context and the
 * instance, the next getInstance builds a fresh loader; until then the context-based methods
 * return null or (0,0).
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	private final static String BITMAP_LOCATION = "tencentmap/street/";
	private static BitmapLoader sInstance = null;
	private Context mContext;

	private BitmapLoader() {
		mContext = SosoStreetView.getViewContext();
	}

	public static BitmapLoader getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapLoader();
		}
		return sInstance;
	}

	public void destroy() {
		mContext = null;
		sInstance = null;
	}

	// 加载任意资源
	public Bitmap getResBitmap(int resId) {
		if (mContext == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false keeps the pixel size of the source image instead of scaling it to the
		// screen density.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inScaled = false;

		return BitmapFactory.decodeResource(mContext.getResources(), resId, opts);
	}

	// 加载assets下某个资源文件里的Bitmap
	public Bitmap getResBitmap(String filePath) {
		if (mContext == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inScaled = false;

		InputStream src = null;
		try {
			src = mContext.getAssets().open(BITMAP_LOCATION + filePath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try {
			return BitmapFactory.decodeStream(src, null, opts);
		} finally {
			closeStream(src);
		}
	}

	public Point getResWidAndHei(int resId) {
		if (mContext == null) {
			return new Point(0, 0);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no pixel memory is allocated, and decodeResource
		// returns null here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resId, opts);
		int bmWidth = opts.outWidth;
		int bmHeight = opts.outHeight;
		return new Point(bmWidth, bmHeight);
	}

	public Point getResWidAndHei(String filePath) {
		if (mContext == null) {
			return new Point(0, 0);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream src = null;
		try {
			src = mContext.getAssets().open(BITMAP_LOCATION + filePath);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed asset open returns null, unlike the missing-context case, which returns
			// (0,0).
			return null;
		}
		try {
			BitmapFactory.decodeStream(src, null, opts);
		} finally {
			closeStream(src);
		}
		int bmWidth = opts.outWidth;
		int bmHeight = opts.outHeight;
		return new Point(bmWidth, bmHeight);
	}

	public Bitmap getViewBitmap(View view) {
		if (view == null) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Cleared to transparent so that areas the view does not paint stay see-through in the
		// texture.
		bmp.eraseColor(Color.TRANSPARENT);
		view.draw(canvas);
		Bitmap adapted = TextureUtil.textureAdapt(bmp);
		// The drawn bitmap is recycled once TextureUtil.textureAdapt has produced the returned
		// bitmap.
		bmp.recycle();
		return adapted;
	}

	private static void closeStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
