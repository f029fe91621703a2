/*
 * Holds the stored user record and has no setters, so its values are fixed at construction;
 * CommonInfoRepository reads the uid, user type and timestamp from it and uses defaults when no
 * record exists.
 */
package com.tencent.odk.client.repository.vo;

/**
 * 本地保存的用户记录：用户 id、用户类型（1 新用户，2 老用户，3 升级用户）、应用版本和首次记录时间
 */
public class UserInfo2 {
    private String uid;
    private int userType;
    private String appVersion;
    private long timestamp;

    public UserInfo2(String uid, int userType, String appVersion, long timestamp) {
        this.uid = uid;
        this.userType = userType;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    public String getUid() {
        return uid;
    }

    public int getUserType() {
        return userType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
