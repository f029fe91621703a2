/*
 * A serializable scene record with svid, name, position, direction, pitch and zoom.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import java.io.Serializable;

public class Scene extends Pojo implements Serializable {
    public float dir;
    public String name;
    public float pitch;
    public String svid;
    public float x;
    public float y;
    public int zoom;
}
