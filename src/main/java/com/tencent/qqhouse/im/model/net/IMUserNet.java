package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * A chat user as the server sends it. isOnline and isBlack are 1 for yes; rcId is set for a
 * consultant.
 */
public class IMUserNet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String secret;

    private String avatar;

    private String nickName;

    private String tel;

    private int isOnline;

    private String rcId;

    /*
     * 1 表示被禁言
     */
    private int status;

    private int isBlack;

    public IMUserNet() {
    }

    public IMUserNet(String userId, String secret, String avatar, String nickName, String tel, int isOnline,
                     String rcId, Integer status, int isBlack) {
        this.userId = userId;
        this.secret = secret;
        this.avatar = avatar;
        this.nickName = nickName;
        this.tel = tel;
        this.isOnline = isOnline;
        this.rcId = rcId;
        this.status = status == null ? 0 : status;
        this.isBlack = isBlack;
    }

    public String getUserId() {
        return StringUtils.nullToEmpty(userId);
    }

    public String getSecret() {
        return StringUtils.nullToEmpty(secret);
    }

    public String getAvatar() {
        return StringUtils.nullToEmpty(avatar);
    }

    public String getNickName() {
        return StringUtils.nullToEmpty(nickName);
    }

    public String getTel() {
        return StringUtils.nullToEmpty(tel);
    }

    public int getIsOnline() {
        return isOnline;
    }

    public String getRcId() {
        return StringUtils.nullToEmpty(rcId);
    }

    public int getStatus() {
        return status;
    }

    public int getIsBlack() {
        return isBlack;
    }
}
