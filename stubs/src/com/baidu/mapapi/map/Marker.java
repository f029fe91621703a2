// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon at a point, anchored at
// the middle of its bottom edge; a tap inside the icon is a tap on the marker. Like the SDK, it
// keeps its own copy of the image, so recycling the BitmapDescriptor later does not blank it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final Bitmap icon;

    Marker(LatLng position, BitmapDescriptor descriptor) {
        this.position = position;
        Bitmap bitmap = descriptor != null ? descriptor.getBitmap() : null;
        this.icon = bitmap != null && !bitmap.isRecycled() ? bitmap.copy(bitmap.getConfig(), false) : null;
    }

    public LatLng getPosition() {
        return position;
    }

    boolean contains(Projection projection, int x, int y) {
        if (icon == null) {
            return false;
        }
        Point p = projection.toScreenLocation(position);
        int half = icon.getWidth() / 2;
        return x >= p.x - half && x <= p.x + icon.getWidth() - half
                && y >= p.y - icon.getHeight() && y <= p.y;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (icon != null) {
            drawIcon(canvas, icon, projection.toScreenLocation(position), 0);
        }
    }

    /** Draws the image above the point, or a dot of the given colour when there is no image. */
    static void drawIcon(Canvas canvas, Bitmap bitmap, Point p, int dotColor) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(dotColor);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
