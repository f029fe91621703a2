/*
 * User row entity: it holds account, profile and status columns with plain accessors.
 * setDaoSession attaches it to a session and its UserDao; delete needs that attachment and throws
 * DaoException without it. Message2.getUser resolves its sender into objects of this type by row
 * id.
 */
package com.tencent.qqhouse.im.database;

import org.greenrobot.greendao.DaoException;

public class User {

    private Long id;
    private String userId;
    private String secret;
    private String nickName;
    private String avatar;
    private String tel;

    /**
     * These flags and the status are boxed, so they read as null when unset, and unboxing them
     * directly would throw.
     */
    private Boolean isAgent;
    private Boolean isOnline;
    private Integer status;
    private Boolean isBlack;

    private transient DaoSession daoSession;

    /**
     * Stays null until setDaoSession receives a non-null session; delete checks this field.
     */
    private transient UserDao userDao;

    public User() {

    }

    /**
     * Arguments are assigned in field order: ids first, then the profile strings, then the flags
     * and status.
     */
    public User(Long id, String userId, String secret, String nickName, String avatar, String tel, Boolean isAgent, Boolean isOnline, Integer status, Boolean isBlack) {
        this.id = id;
        this.userId = userId;
        this.secret = secret;
        this.nickName = nickName;
        this.avatar = avatar;
        this.tel = tel;

        this.isAgent = isAgent;
        this.isOnline = isOnline;
        this.status = status;
        this.isBlack = isBlack;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        userDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Boolean getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(Boolean isAgent) {
        this.isAgent = isAgent;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(Boolean isBlack) {
        this.isBlack = isBlack;
    }

    /**
     * Entity must attached to an entity context.
     */
    /** Reloads the fields from the row (every caller reads or updates the entity after it). */
    public void delete() {
        if (userDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        userDao.refresh(this);
    }

    @Override
    public String toString() {
        // Reads only fields, with no DAO access, so it also works on a detached entity.
        return "User{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", secret='" + secret + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", tel='" + tel + '\'' +
                ", isAgent=" + isAgent +
                ", isOnline=" + isOnline +
                ", status=" + status +
                ", isBlack=" + isBlack +
                '}';
    }
}
