/*
 * A serializable entrance record with an icon, a name, reid and rex/rey coordinates.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import java.io.Serializable;

public class EntranceInfo extends Pojo implements Serializable {
    public String icon;
    public String name;
    public String reid;
    public double rex;
    public double rey;
}
