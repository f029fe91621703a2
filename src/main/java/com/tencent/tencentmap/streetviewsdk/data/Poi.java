/*
 * A POI record with an id, a name, an icon, x/y and h.
 */
package com.tencent.tencentmap.streetviewsdk.data;

public class Poi extends Pojo {
    public double h;
    public String icon;
    public String id;
    public String name;
    public double x;
    public double y;
}
