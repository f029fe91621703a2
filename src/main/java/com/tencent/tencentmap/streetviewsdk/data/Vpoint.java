/*
 * A Point with an id, rdid and a list of links to other points.
 */
package com.tencent.tencentmap.streetviewsdk.data;

import java.util.ArrayList;

public class Vpoint extends Point {
    public String id;
    public ArrayList<Link> linkList = new ArrayList();
    public String rdid;

    /**
     * The result depends only on linkList: it is the first link's svid, or null when there are no
     * links.
     */
    public String getSvidByRoadEndPoint(Point rdPoint) {
        if (this.linkList.isEmpty()) {
            return null;
        }
        return this.linkList.get(0).svid;
    }
}
