/*
 * Response model for the city map: an array of regions, each with a name, a house count and
 * latitude/longitude strings, plus an overall total. It also carries the common BaseResponse
 * fields.
 */
package com.tencent.qqhouse.map.model;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * The regions of a city with how many houses each holds, and their total, for the map.
 */
public class MapRegion extends BaseResponse implements Serializable {

    private Region[] data;

    private int total;

    public Region[] getData() {
        // A missing array is replaced by a new empty one, so callers can loop without a null
        // check. Writes into that replacement are not kept.
        return data == null ? new Region[0] : data;
    }

    public int getTotal() {
        return total;
    }

    public static class Region implements Serializable {
        private String fname;
        /**
         * The house count and both coordinates stay strings, so they need parsing before any
         * arithmetic. Each getter passes its field through StringUtils.nullToEmpty.
         */
        private String housecnt;
        private String flatitude;
        private String flongitude;

        public String getFname() {
            return StringUtils.nullToEmpty(fname);
        }

        public String getHousecnt() {
            return StringUtils.nullToEmpty(housecnt);
        }

        public String getFlatitude() {
            return StringUtils.nullToEmpty(flatitude);
        }

        public String getFlongitude() {
            return StringUtils.nullToEmpty(flongitude);
        }
    }
}
