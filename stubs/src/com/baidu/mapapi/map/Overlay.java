// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): something added to a BaiduMap,
// kept there until it is removed or the map is cleared.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    Bundle extraInfo;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    abstract void draw(Canvas canvas, Projection projection);
}
