package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取找房配置的响应
 */
public class NewCitySearchConfig extends BaseResponse implements
        Serializable {

    /**
     * 序列化标的
     */
    private static final long serialVersionUID = -7655833411610704826L;

    /**
     * 筛选项的详细配置对象
     */
    private Map<String, List<GroupConfig>> cityconf;

    /**
     * 筛选项的详细配置对象类
     */
    public static class GroupConfig implements Serializable {

        /**
         * 序列化标的
         */
        private static final long serialVersionUID = -5698295531136225908L;

        /**
         * id
         */
        private String groupid;
        /**
         * groupname
         */
        private String groupname;
        /**
         * 选项类型 0单选 1多选
         */
        private String groupcombine;
        /**
         * 筛选项目
         */
        private List<SectionConfig> groupdata;

        /**
         * @return the groupid id
         */
        public String getGroupid() {
            // Every String getter in these config classes goes through StringUtils.nullToEmpty,
            // while setters store null unchanged.
            return StringUtils.nullToEmpty(groupid);
        }

        /**
         * @param groupid the id to set
         */
        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        /**
         * @return the groupname
         */
        public String getGroupname() {
            return StringUtils.nullToEmpty(groupname);
        }

        /**
         * @param groupname the groupname to set
         */
        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        /**
         * @return the groupcombine 选项类型 0单选 1多选
         */
        public String getGroupcombine() {
            // Kept as a string, so compare with "0" (single choice) or "1" (multiple choice), not
            // with numbers.
            return StringUtils.nullToEmpty(groupcombine);
        }

        /**
         * @param groupcombine the groupcombine to set
         */
        public void setGroupcombine(String groupcombine) {
            this.groupcombine = groupcombine;
        }

        /**
         * @return the groupdata 筛选项目
         */
        public List<SectionConfig> getGroupdata() {

            // Creates and stores an empty list on first read. This never returns null, and items
            // added to the result stay in the object.
            if (groupdata == null) {
                groupdata = new ArrayList<>();
            }

            return groupdata;
        }

        /**
         * @param groupdata the groupdata to set
         */
        public void setGroupdata(List<SectionConfig> groupdata) {
            // Null is allowed; the next getGroupdata call replaces it with a new empty list.
            this.groupdata = groupdata;
        }

        @Override
        public String toString() {
            // Reads fields directly, so it prints null for groupdata until getGroupdata has run. A
            // set list is printed in full, including every SectionConfig.
            return "GroupConfig [groupid=" + groupid + ", groupname="
                    + groupname + ", groupcombine=" + groupcombine
                    + ", groupdata=" + groupdata + "]";
        }


    }

    /**
     * 筛选项目
     */
    public static class SectionConfig implements Serializable {
        /**
         * 序列化标的
         */
        private static final long serialVersionUID = 2493222092540063228L;
        /**
         * 筛选项目id
         */
        private String sectionid;
        /**
         * 筛选项目名称
         */
        private String sectionname;
        /**
         * 筛选项目点击效果 （1表示变成单选）
         */
        private String sectionisspec;
        /**
         * 筛选项目下拉数据
         */
        private List<OptionValue> sectiondata;

        /**
         * @return the sectionid
         */
        public String getSectionid() {
            return StringUtils.nullToEmpty(sectionid);
        }

        /**
         * @param sectionid the sectionid to set
         */
        public void setSectionid(String sectionid) {
            this.sectionid = sectionid;
        }

        /**
         * @return the sectionname 筛选项目名称
         */
        public String getSectionname() {
            return StringUtils.nullToEmpty(sectionname);
        }

        /**
         * @param sectionname the sectionname to set
         */
        public void setSectionname(String sectionname) {
            this.sectionname = sectionname;
        }

        /**
         * @return the sectionisspec 筛选项目点击效果 （1表示变成单选)
         */
        public String getSectionisspec() {
            // The field comment gives "1" as the value that makes the section single choice;
            // compare it as a string.
            return StringUtils.nullToEmpty(sectionisspec);
        }

        /**
         * @param sectionisspec the sectionisspec to set
         */
        public void setSectionisspec(String sectionisspec) {
            this.sectionisspec = sectionisspec;
        }

        /**
         * @return the sectiondata 筛选项目下拉数据
         */
        public List<OptionValue> getSectiondata() {

            // Same lazy creation as getGroupdata: never null, and the new list is kept on the
            // object.
            if (sectiondata == null) {
                sectiondata = new ArrayList<>();
            }
            
            return sectiondata;
        }

        /**
         * @param sectiondata the sectiondata to set
         */
        public void setSectiondata(List<OptionValue> sectiondata) {
            this.sectiondata = sectiondata;
        }

        @Override
        public String toString() {
            // Prints nested OptionValue lists in full, so a large configuration gives a long
            // string.
            return "SectionConfig [sectionid=" + sectionid + ", sectionname="
                    + sectionname + ", sectionisspec=" + sectionisspec
                    + ", sectiondata=" + sectiondata + "]";
        }

    }

    /**
     * 筛选项目下拉数据
     */
    public static class OptionValue implements Serializable {
        /**
         * 序列化标的
         */
        private static final long serialVersionUID = 7608755945974018878L;

        /**
         * 选项值
         */
        private String optionvalue;
        /**
         * 选项说明
         */
        private String optiondesc;
        /**
         * 筛选项目二级下拉数据
         */
        private List<OptionValue> optiondata;

        /**
         * @return the optionvalue 选项值
         */
        public String getOptionvalue() {
            return StringUtils.nullToEmpty(optionvalue);
        }

        /**
         * @param optionvalue the optionvalue to set
         */
        public void setOptionvalue(String optionvalue) {
            this.optionvalue = optionvalue;
        }

        /**
         * @return the optiondesc 选项说明
         */
        public String getOptiondesc() {
            return StringUtils.nullToEmpty(optiondesc);
        }

        /**
         * @param optiondesc the optiondesc to set
         */
        public void setOptiondesc(String optiondesc) {
            this.optiondesc = optiondesc;
        }

        /**
         * @return the optiondata 筛选项目二级下拉数据
         */
        public List<OptionValue> getOptiondata() {

            // Lazy empty list, never null. Entries are OptionValue again, so options nest as deep
            // as the data goes.
            if (optiondata == null) {
                optiondata = new ArrayList<>();
            }

            return optiondata;
        }

        /**
         * @param optiondata the optiondata to set
         */
        public void setOptiondata(List<OptionValue> optiondata) {
            this.optiondata = optiondata;
        }

        @Override
        public String toString() {
            // Recurses through optiondata. An option reachable from its own subtree would recurse
            // until the stack overflows.
            return "OptionValue [optionvalue=" + optionvalue + ", optiondesc="
                    + optiondesc + ", optiondata=" + optiondata + "]";
        }

    }


    /**
     * 筛选项的详细配置对象
     *
     * @return the cityconf
     */
    public Map<String, List<GroupConfig>> getCityconf() {
        // An empty HashMap is created and kept on first read. Key order of this default map is not
        // defined.
        if (cityconf == null) {
            cityconf = new HashMap<>();
        }
        return cityconf;
    }

    /**
     * @param cityconf the cityconf to set
     */
    public void setCityconf(Map<String, List<GroupConfig>> cityconf) {
        // Any Map can be set, including null, which the next getCityconf replaces with an empty
        // HashMap.
        this.cityconf = cityconf;
    }


    @Override
    public String toString() {
        // Prints the field directly, so it shows null if getCityconf has not yet run.
        return "NewCitySearchConfig [cityconfig=" + cityconf
                + "]";
    }


}
