/*
 * Carries the server's answer about the newest app release: a base response plus one nested
 * NewVersion value holding name, OS version, whitelist, texts, download url, md5, upgrade policy
 * and the versions that must upgrade. NewVersion has getters only, so with the code shown its
 * fields change only through reflection, such as field-based deserialization.
 */
package com.tencent.qqhouse.upgrade.model;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Changing serialVersionUID breaks reading stored instances.
 */
public class NewVersionResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -3867542817635654288L;
    /**
     * Has no default; setData replaces the reference as given, null included.
     */
    private NewVersion data;

    /**
     * This is null until setData is called.
     */
    public NewVersion getData() {
        return this.data;
    }

    public void setData(NewVersion data) {
        this.data = data;
    }

    /**
     * 服务器上的最新版本：force 0-3 为升级策略，invalidversions 为须强制升级的旧版本
     */
    public static class NewVersion implements Serializable {
        private String versionname;
        private String osversion;
        private String whitelist;
        private String title;
        private String content;
        private String url;
        private String md5;
        /**
         * A fresh instance holds 0 here, the lowest value of the 0-3 range.
         */
        private int force;
        /**
         * Starts as an empty mutable list, so a fresh instance returns an empty list rather than
         * null.
         */
        private List<String> invalidversions = new ArrayList<String>();

        public String getVersionname() {
            return versionname;
        }

        public String getOsversion() {
            return osversion;
        }

        public String getWhitelist() {
            return whitelist;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public int getForce() {
            return force;
        }

        /**
         * Hands out the stored list itself, not a copy, so a caller's additions or removals change
         * this object.
         */
        public List<String> getInvalidversions() {
            return invalidversions;
        }
    }
}
