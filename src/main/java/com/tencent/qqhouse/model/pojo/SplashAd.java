/*
 * Maps a splash-ad response: the BaseResponse fields plus an InnerData holding a city id and a
 * list of ADData, each with an id, a target url and an Images set of four sized image addresses.
 * Every class here implements NoProguard. getData and getList create and store an empty object or
 * list on first read, so a response lacking those parts still gives callers a non-null data object
 * and list to walk.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashAd extends BaseResponse implements NoProguard {
    private InnerData data;

    public InnerData getData() {
        // The created object is kept in the field, so later calls return the same instance and
        // changes made to it persist.
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public static class InnerData implements NoProguard {
        private int cityid;
        private List<ADData> list;

        public int getCityid() {
            return cityid;
        }

        public void setCityid(int cityid) {
            this.cityid = cityid;
        }

        public List<ADData> getList() {
            // Same lazy default as getData, which lets a reader loop over an absent list without a
            // null check.
            if (list == null) {
                list = new ArrayList<ADData>();
            }
            return list;
        }

        public void setList(List<ADData> list) {
            this.list = list;
        }
    }

    public static class ADData implements NoProguard {
        private int fid;
        private Images images;
        private String url;

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        /**
         * Unlike getData and getList this has no default, so it returns null when no images were
         * set.
         */
        public Images getImages() {
            return images;
        }

        public void setImages(Images images) {
            this.images = images;
        }

        public String getUrl() {
            return StringUtils.nullToEmpty(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Each getter below passes its address through StringUtils.nullToEmpty, as getUrl does.
     */
    public static class Images implements NoProguard {

        private String _480x800;

        private String _640x960;

        private String _750x1334;

        private String _1242x2208;

        public String get_480x800() {
            return StringUtils.nullToEmpty(_480x800);
        }

        public void set_480x800(String _480x800) {
            this._480x800 = _480x800;
        }

        public String get_640x960() {
            return StringUtils.nullToEmpty(_640x960);
        }

        public void set_640x960(String _640x960) {
            this._640x960 = _640x960;
        }

        public String get_750x1334() {
            return StringUtils.nullToEmpty(_750x1334);
        }

        public void set_750x1334(String _750x1334) {
            this._750x1334 = _750x1334;
        }

        public String get_1242x2208() {
            return StringUtils.nullToEmpty(_1242x2208);
        }

        public void set_1242x2208(String _1242x2208) {
            this._1242x2208 = _1242x2208;
        }
    }

}
