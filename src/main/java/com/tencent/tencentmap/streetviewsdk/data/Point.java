/*
 * A point record with an order, svid and x/y coordinates.
 */
package com.tencent.tencentmap.streetviewsdk.data;

public class Point extends Pojo {
    public int order;
    public String svid;
    public double x;
    public double y;
}
