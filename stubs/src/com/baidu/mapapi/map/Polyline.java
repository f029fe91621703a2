// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map). The code only names the type
// (in OnPolylineClickListener) and adds no lines, so this stand-in has no way to make one.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public final class Polyline extends Overlay {

    private Polyline() {
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
    }
}
