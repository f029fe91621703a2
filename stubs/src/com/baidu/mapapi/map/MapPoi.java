// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map). The stand-in map draws no base
// map, so it has no points of interest to tap: the type is only named by OnMapClickListener.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
