// Stand-in for the Tencent location search SDK's TranslateParam (com.tencent.lbssearch.object.param):
// the points to translate to GCJ-02 and their coordinate system.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranslateParam {

    private final List<Location> locations = new ArrayList<Location>();
    private CoordTypeEnum coordType;

    public TranslateParam locations(Location... points) {
        locations.addAll(Arrays.asList(points));
        return this;
    }

    public TranslateParam coord_type(CoordTypeEnum type) {
        this.coordType = type;
        return this;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public CoordTypeEnum getCoordType() {
        return coordType;
    }
}
