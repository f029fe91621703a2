/*
 * A Point that also carries an rdid string.
 */
package com.tencent.tencentmap.streetviewsdk.data;

public class Link extends Point {
    public String rdid;
}
