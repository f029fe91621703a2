// Stand-in for the Tencent location search SDK's Location (com.tencent.lbssearch.object): a point
// in degrees.
package com.tencent.lbssearch.object;

public class Location {

    public float lat;
    public float lng;

    public Location(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
