/*
 * A serializable linked street POI with an icon, a name, svid and x/y coordinates.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import java.io.Serializable;

public class LinkStreetPoi extends Pojo implements Serializable {
    public String icon;
    public String name;
    public String svid;
    public double x;
    public double y;
}
