/*
 * An ordered list of points with id, name, width and valid fields. Neighbour lookups use each
 * point's order as its index into points, so order must match the list position.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import java.util.ArrayList;

public class Road extends Pojo {
    public static final String NON_ROAD_NAME = "na";
    public String id;
    public String name;
    public ArrayList<Point> points = new ArrayList();
    public int valid;
    public int width;

    /**
     * Does a linear search and returns the first match or null; a point with a null svid throws.
     */
    public Point getPointBySvid(String svid) {
        for (Point p : this.points) {
            if (p.svid.equals(svid)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Steps back by offset and clamps to the first point; for example, order 1 with offset 3 gives
     * -2, so the first point is returned. It returns null when svid is unknown or the point is
     * already at order 0.
     */
    public Point getFront(String svid, int offset) {
        Point f = getPointBySvid(svid);
        if (f == null) {
            return null;
        }
        int offset1 = f.order - offset;
        if (offset1 > 0) {
            return this.points.get(offset1);
        }
        if (f.order > 0) {
            return this.points.get(0);
        }
        return null;
    }

    public Point getFront(String svid) {
        return getFront(svid, 1);
    }

    /**
     * Steps forward by offset and clamps to the last point; it returns null when svid is unknown
     * or the point is already last.
     */
    public Point getBack(String svid, int offset) {
        Point p = getPointBySvid(svid);
        if (p == null) {
            return null;
        }
        int offset1 = p.order + offset;
        int size = this.points.size();
        if (offset1 < size) {
            return this.points.get(offset1);
        }
        if (p.order + 1 < size) {
            return this.points.get(size - 1);
        }
        return null;
    }

    public Point getBack(String svid) {
        return getBack(svid, 1);
    }
}
