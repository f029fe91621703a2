/*
 * Data for one street view location: its own svid, type and position, the roads with their points,
 * and lists of POIs, entrances, park points, linked POIs and vpoints. The current road is found by
 * searching roadList for a road containing a point whose svid matches this.svid, and the road name
 * and width getters build on that search. The has methods report which optional lists or scenic
 * data are present.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import com.tencent.tencentmap.streetviewsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class StreetInfo extends Pojo {
    public static final String STREET_TYPE_INDOOR = "indoor";
    public static final String STREET_TYPE_NORMAL = "street";
    public static final String STREET_TYPE_PARK = "park";
    public static final String STREET_TYPE_POINT = "point";
    /**
     * -1 appears to mark that no best direction was given.
     */
    public float best_dir = -1.0f;
    public float best_pitch = 0.0f;
    public float dir;
    public ArrayList<EntranceInfo> entranceList = new ArrayList();
    public int forward_step;
    public ArrayList<LinkStreetPoi> linkPoiList = new ArrayList();
    public String mclevel0;
    public String mclevel1;
    public int mcln;
    public String mlevel0;
    public String mlevel1;
    public int mln;
    public String mode;
    public double orix;
    public double oriy;
    public ArrayList<Point> parkPointList = new ArrayList();
    public ArrayList<Poi> poiList = new ArrayList();
    public int proj_type;
    public String quit_svid = "";
    public ArrayList<Road> roadList = new ArrayList();
    public String scenic_id;
    public String scenic_name = "";
    public String svid;
    public String type;
    public double x;
    public double y;
    public ArrayList<Vpoint> vpointList = new ArrayList();

    /**
     * Flattens every road's points into a new list in road order. Unlike getRoadBySvid, this does
     * not lock roadList.
     */
    public ArrayList<Point> getCollectionPoints() {
        ArrayList<Point> points = new ArrayList();
        Iterator it = this.roadList.iterator();
        while (it.hasNext()) {
            points.addAll(((Road) it.next()).points);
        }
        return points;
    }

    private Road getCurRoad() {
        return getRoadBySvid(this.svid);
    }

    /**
     * Locks roadList and returns the first road that has a point with the given svid, or null. The
     * labelled continue skips to the next road once a road's points run out without a match.
     */
    public Road getRoadBySvid(String svid) {
        Road road;
        synchronized (this.roadList) {
            Iterator it = this.roadList.iterator();
            outer:
            while (true) {
                if (it.hasNext()) {
                    Road r = (Road) it.next();
                    Iterator it2 = r.points.iterator();
                    do {
                        if (!it2.hasNext()) {
                            continue outer;
                        }
                    } while (!((Point) it2.next()).svid.equals(svid));
                    road = r;
                    break;
                }
                road = null;
                break;
            }
        }
        return road;
    }

    public String getCurRoadName() {
        Road r = getCurRoad();
        return r == null ? "" : r.name;
    }

    /**
     * Falls back to 2 when no road contains the current svid.
     */
    public float getCurRoadWid() {
        Road r = getCurRoad();
        if (r == null) {
            return 2.0f;
        }
        return (float) r.width;
    }

    public boolean isNormal() {
        // A null type throws here, and so do the methods that call this one.
        return this.type.equals(STREET_TYPE_NORMAL);
    }

    public boolean hasEntrances() {
        // Entrances count only for the normal street type.
        return isNormal() && !this.entranceList.isEmpty();
    }

    public boolean hasParkPoints() {
        return !this.parkPointList.isEmpty();
    }

    public boolean hasLinkPois() {
        return !this.linkPoiList.isEmpty();
    }

    public boolean hasScenes() {
        // True when scenic_id is not empty according to StringUtil.
        return !StringUtil.isEmpty(this.scenic_id);
    }
}
