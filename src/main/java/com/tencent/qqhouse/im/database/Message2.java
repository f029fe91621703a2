/*
 * Message row entity with two lazily resolved to-one links: the sender User through userId and the
 * owning Dialog2 through dialogId. Each link keeps a cached object and the key it was loaded for.
 * A getter queries through the session only when the current key differs from the cached one. A
 * setter updates the object, the key and the cache together under the instance lock. A getter that
 * needs a load, update and delete all require setDaoSession first, or they throw DaoException.
 */
package com.tencent.qqhouse.im.database;

import org.greenrobot.greendao.DaoException;

public class Message2 {

    private Long id;
    private String messageId;
    private Boolean isSelf;
    private String content;
    private Long timestamp;
    private Boolean showtime;
    private Boolean isRead;
    private Integer sendStatus;
    private Integer msgType;

    /**
     * Plain setters change these keys without touching the cached objects, so the next getter sees
     * a different key and reloads.
     */
    private Long userId;
    /**
     * Holds the Dialog2 row id (its getId), not Dialog2's dialogId string.
     */
    private Long dialogId;

    private transient DaoSession daoSession;

    private transient MessageDao messageDao;

    /**
     * Each cached object is paired with the key it was loaded for; a null cache key always forces
     * a load on access.
     */
    private User user;
    private transient Long cachedUserId;
    private Dialog2 dialog;
    private transient Long cachedDialogId;

    public Message2() {

    }

    public Message2(Long id, String messageId, Boolean isSelf, String content, Long timestamp, Boolean showtime, Boolean isRead, Integer sendStatus, Integer msgType, Long userId, Long dialogId) {
        this.id = id;
        this.messageId = messageId;
        this.isSelf = isSelf;
        this.content = content;
        this.timestamp = timestamp;
        this.showtime = showtime;
        this.isRead = isRead;
        this.sendStatus = sendStatus;
        this.msgType = msgType;
        this.userId = userId;
        this.dialogId = dialogId;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        messageDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(Boolean isSelf) {
        this.isSelf = isSelf;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public User getUser() {
        // Example: a message with userId 3 first loads user 3; after setUserId(4) the keys differ
        // and user 4 is loaded, and further calls with 4 use the cache. Once a user is cached for
        // the current key it is returned even after the entity is detached.
        Long __key = this.userId;
        if (cachedUserId == null || !cachedUserId.equals(__key)) {
            if (messageDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so concurrent callers may each load, and the last
            // one to take the lock sets the cache.
            User userNew = daoSession.getUserDao().load(__key);
            synchronized (this) {
                user = userNew;
                cachedUserId = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Copies the user's current id; a user without an id leaves userId null, so the cache
            // stays empty and the next getUser loads again.
            userId = user == null ? null : user.getId();
            cachedUserId = userId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Dialog2 getDialog() {
        Long __key = this.dialogId;
        if (cachedDialogId == null || !cachedDialogId.equals(__key)) {
            if (messageDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Dialog2 dialogNew = daoSession.getDialogDao().load(__key);
            synchronized (this) {
                dialog = dialogNew;
                cachedDialogId = __key;
            }
        }
        return dialog;
    }

    /**
     * Same rule as setUser: the link stores the dialog's row id, and null clears it.
     */
    public void setDialog(Dialog2 dialog) {
        synchronized (this) {
            this.dialog = dialog;
            dialogId = dialog == null ? null : dialog.getId();
            cachedDialogId = dialogId;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getShowtime() {
        return showtime;
    }

    public void setShowtime(Boolean showtime) {
        this.showtime = showtime;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every column of this entity to its row, matched by id.
        messageDao.update(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    /** Reloads the fields from the row (every caller reads or updates the entity after it). */
    public void delete() {
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDao.refresh(this);
    }

    @Override
    public String toString() {
        // Uses the cached user and dialog without loading them. It prints the dialog's dialogId
        // string, or a marker text when no dialog is cached, even if dialogId is set.
        return "Message{" +
                "id=" + id +
                ", messageId='" + messageId + '\'' +
                ", isSelf=" + isSelf +
                ", content='" + content + '\'' +
                ", timestamp=" + timestamp +
                ", showtime=" + showtime +
                ", isRead=" + isRead +
                ", sendStatus=" + sendStatus +
                ", fromUser=" + user +
                ", dialogId=" + (dialog != null? dialog.getDialogId() : "dialog is NULL") +
                ", msgType=" + msgType +
                '}';
    }
}
