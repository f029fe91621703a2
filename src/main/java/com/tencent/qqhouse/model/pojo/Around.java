/*
 * Holds one array of AroundService entries; the getter returns that same array, so changes to its
 * elements are seen by every holder.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class Around implements Serializable {

    private static final long serialVersionUID = -654105190564994960L;

    private AroundService[] aroundservices;

    public AroundService[] getAroundservices() {
        return aroundservices;
    }

    public void setAroundservices(AroundService[] aroundservices) {
        this.aroundservices = aroundservices;
    }

}
