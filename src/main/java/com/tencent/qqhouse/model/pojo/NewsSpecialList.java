/*
 * Describes a news special-topic response whose data is an InnerData with an intro name, intro
 * text, a thumbnail and an id list. The outer getData returns the field as is, so it may be null.
 * Each InnerData getter instead substitutes an empty string, or creates and stores an empty object
 * or list.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻专题列表
 */
public class NewsSpecialList extends BaseResponse implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 5513520916490107892L;
    /**
     * 专题内容
     */
    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing NewsSpecialList
     * and cannot be created without one.
     */
    public class InnerData implements Serializable {
        /**
         * 序列化标识
         */
        private static final long serialVersionUID = 439317840226563390L;
        private String intro_name;
        private String intro;
        private ImageInformation thumbnails;
        private List<IdListItem> idlist;

        public String getIntro_name() {
            return StringUtils.nullToEmpty(intro_name);
        }

        public void setIntro_name(String intro_name) {
            this.intro_name = intro_name;
        }

        public String getIntro() {
            return StringUtils.nullToEmpty(intro);
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        /**
         * The object is created on the first null read and stored, so changes the caller makes to
         * the returned object persist in this InnerData.
         */
        public ImageInformation getThumbnails() {
            if (null == thumbnails) {
                thumbnails = new ImageInformation();
            }

            return thumbnails;
        }

        public void setThumbnails(ImageInformation thumbnails) {
            this.thumbnails = thumbnails;
        }

        public List<IdListItem> getIdlist() {
            if (null == idlist) {
                idlist = new ArrayList<IdListItem>();
            }
            return idlist;
        }

        public void setIdlist(List<IdListItem> idlist) {
            this.idlist = idlist;
        }

    }
}
