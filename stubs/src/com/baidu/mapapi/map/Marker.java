// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon at a point, anchored at
// the middle of its bottom edge; a tap inside the icon is a tap on the marker.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    boolean contains(Projection projection, int x, int y) {
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        if (bitmap == null) {
            return false;
        }
        Point p = projection.toScreenLocation(position);
        int half = bitmap.getWidth() / 2;
        return x >= p.x - half && x <= p.x + bitmap.getWidth() - half
                && y >= p.y - bitmap.getHeight() && y <= p.y;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (icon != null) {
            drawIcon(canvas, icon, projection.toScreenLocation(position), 0);
        }
    }

    /** Draws the icon above the point, or a dot of the given colour where there is none. */
    static void drawIcon(Canvas canvas, BitmapDescriptor icon, Point p, int dotColor) {
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
        } else if (icon == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(dotColor);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
