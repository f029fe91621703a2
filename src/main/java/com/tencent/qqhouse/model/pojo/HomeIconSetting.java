/*
 * Holds a version string and four lists of icon entries inside a nested InnerData, on top of the
 * BaseResponse fields. getData creates InnerData on first read, so a call chain such as
 * getData().getVersion() does not fail on a missing payload. The region lists are returned raw and
 * may be null. Two element types are used: region_1 holds HomeFeatureIcon entries, and the other
 * three regions hold HomeIcon entries.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class HomeIconSetting extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -4865269255211287645L;

    private InnerData data;

    /**
     * Creates and stores an empty InnerData when the field is null; its version getter then goes
     * through StringUtils.nullToEmpty and its region getters return null.
     */
    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * The region lists have no lazy creation, so callers must null-check getRegion_0 through
     * getRegion_3 before iterating.
     */
    public static class InnerData implements Serializable {
        private static final long serialVersionUID = 4971088291641932843L;

        private String version;

        /**
         * The underscore names are part of the field names; renaming them would drop their values
         * when older serialized objects are read back.
         */
        private List<HomeIcon> region_0;

        /**
         * Unlike regions 0, 2 and 3, this list holds HomeFeatureIcon entries, which carry two
         * picture fields and a title instead of a name and an icon.
         */
        private List<HomeFeatureIcon> region_1;

        private List<HomeIcon> region_2;

        private List<HomeIcon> region_3;

        public String getVersion() {
            return StringUtils.nullToEmpty(version);
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Returns the stored list itself, so changes made to it affect this object.
         */
        public List<HomeIcon> getRegion_0() {
            return region_0;
        }

        public void setRegion_0(List<HomeIcon> region_0) {
            this.region_0 = region_0;
        }

        public List<HomeFeatureIcon> getRegion_1() {
            return region_1;
        }

        public void setRegion_1(List<HomeFeatureIcon> region_1) {
            this.region_1 = region_1;
        }

        public List<HomeIcon> getRegion_2() {
            return region_2;
        }

        public void setRegion_2(List<HomeIcon> region_2) {
            this.region_2 = region_2;
        }

        public List<HomeIcon> getRegion_3() {
            return region_3;
        }

        public void setRegion_3(List<HomeIcon> region_3) {
            this.region_3 = region_3;
        }

    }

    /**
     * Three string fields; each getter passes its field through StringUtils.nullToEmpty.
     */
    public static class HomeIcon implements Serializable {

        private static final long serialVersionUID = 5564727017864686800L;

        private String name;

        private String icon;

        private String dispatch;

        public String getName() {
            return StringUtils.nullToEmpty(name);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return StringUtils.nullToEmpty(icon);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDispatch() {
            return StringUtils.nullToEmpty(dispatch);
        }

        public void setDispatch(String dispatch) {
            this.dispatch = dispatch;
        }
    }

    /**
     * Four string fields, each read through StringUtils.nullToEmpty; dispatch is shared in name
     * with HomeIcon, but the two classes are separate types.
     */
    public static class HomeFeatureIcon implements Serializable {

        private static final long serialVersionUID = 410370787999014634L;

        private String pic_title;

        private String title;

        private String pic_content;

        private String dispatch;

        public String getPic_title() {
            return StringUtils.nullToEmpty(pic_title);
        }

        public void setPic_title(String pic_title) {
            this.pic_title = pic_title;
        }

        public String getTitle() {
            return StringUtils.nullToEmpty(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic_content() {
            return StringUtils.nullToEmpty(pic_content);
        }

        public void setPic_content(String pic_content) {
            this.pic_content = pic_content;
        }

        public String getDispatch() {
            return StringUtils.nullToEmpty(dispatch);
        }

        public void setDispatch(String dispatch) {
            this.dispatch = dispatch;
        }

    }
}
