package com.tencent.tencentmap.streetviewsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.tencent.tencentmap.streetviewsdk.auth.GlobalInfo;

public class SystemUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Big-endian int at offset, as the tile server writes its counts and lengths.
	 */
	public static int byte2int(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	public static boolean isScreenHpdi() {
		return GlobalInfo.mContext != null
				&& GlobalInfo.mContext.getResources().getDisplayMetrics().density >= 1.5f;
	}

	/**
	 * A bitmap read from assets carries no compiled nine-patch chunk; it is then drawn plain.
	 */
	public static Drawable getNinePatchDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(bitmap, chunk, new android.graphics.Rect(), null);
		}
		return new BitmapDrawable(bitmap);
	}
}
