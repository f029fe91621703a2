/*
 * Holds the version name, size and MD5 of a downloadable app package as a serializable bean, with
 * one getter and one setter per field; string fields stay null until they are set.
 */
package com.tencent.qqhouse.upgrade.model;

import java.io.Serializable;

/**
 * Changing serialVersionUID breaks reading previously serialized instances.
 */
public class NewAPKInfo implements Serializable {
    private static final long serialVersionUID = 6801265861466391916L;
    private String versionName;
    private long versionSize;
    private String md5;

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * This is 0 until setVersionSize is called.
     */
    public long getVersionSize() {
        return this.versionSize;
    }

    public void setVersionSize(long versionSize) {
        this.versionSize = versionSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
