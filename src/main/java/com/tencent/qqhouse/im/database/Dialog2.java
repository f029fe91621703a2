/*
 * Dialog row entity for greenDAO. It holds the dialog columns and a to-one link to its last
 * Message2 through lastMessageId. getMessage loads that message lazily and caches it together with
 * the key it was loaded for, so a changed lastMessageId causes a reload on the next call.
 * setMessage updates the object, the key and the cache together under the instance lock. update
 * writes the fields back through the DialogDao that setDaoSession supplies.
 */
package com.tencent.qqhouse.im.database;

import org.greenrobot.greendao.DaoException;

/**
 * Dialog row entity. It stays detached until setDaoSession supplies a session. While detached,
 * getMessage, update and delete (a reload) throw DaoException.
 */
public class Dialog2 {

    private Long id;
    private String dialogId;
    private String avatar;
    private String title;
    private String content;
    private Long timestamp;
    private Long unReadCount;
    private Long lastShowtimeLabelTime;
    private Long setReadMessageId;
    private Long toId;
    private Integer type;
    private Long lastMessageId;

    /**
     * Transient, so they stay out of Java serialization; they are set only through setDaoSession.
     */
    private transient DaoSession daoSession;

    private transient DialogDao dialogDao;

    /**
     * The cached last message, valid only for the key held in cachedMessageId.
     */
    private Message2 message;
    private transient Long cachedMessageId;

    public Dialog2() {

    }

    /**
     * The parameter order puts type before toId, unlike the field order, so positional callers
     * must follow this order.
     */
    public Dialog2(Long id, String dialogId, String avatar, String title, String content, Long timestamp, Long unReadCount, Long lastShowtimeLabelTime, Long setReadMessageId, Integer type, Long toId, Long lastMessageId) {
        this.id = id;
        this.dialogId = dialogId;
        this.avatar = avatar;
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.unReadCount = unReadCount;
        this.lastShowtimeLabelTime = lastShowtimeLabelTime;
        this.setReadMessageId = setReadMessageId;
        this.type = type;
        this.toId = toId;
        this.lastMessageId = lastMessageId;
    }

    /**
     * Passing null detaches the entity again, so the DAO-backed methods throw until a session is
     * set.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dialogDao = daoSession != null ? daoSession.getDialogDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(Long unReadCount) {
        this.unReadCount = unReadCount;
    }

    public Long getLastShowtimeLabelTime() {
        return lastShowtimeLabelTime;
    }

    public void setLastShowtimeLabelTime(Long lastShowtimeLabelTime) {
        this.lastShowtimeLabelTime = lastShowtimeLabelTime;
    }

    public Long getSetReadMessageId() {
        return setReadMessageId;
    }

    public void setSetReadMessageId(Long setReadMessageId) {
        this.setReadMessageId = setReadMessageId;
    }

    public Long getToId() {
        return toId;
    }

    public void setToId(Long toId) {
        this.toId = toId;
    }

    public Long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(Long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Message2 getMessage() {
        // The key is read once, so the load and the cache use the same value. Example: with
        // lastMessageId 7 and cachedMessageId 5, message 7 is loaded and cached; a second call
        // with 7 returns the cached object without a query. A detached entity still returns a
        // message already cached for the current key.
        Long __key = this.lastMessageId;
        if (cachedMessageId == null || !cachedMessageId.equals(__key)) {
            if (dialogDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; only the message and its key are assigned under it,
            // so the two are set together.
            Message2 messageNew = daoSession.getMessageDao().load(__key);
            synchronized (this) {
                message = messageNew;
                cachedMessageId = __key;
            }
        }
        return message;
    }

    /**
     * Keeps lastMessageId and the cache in step with the given message, and null clears the link.
     * The message's current id is copied, so a message without an id gives a null key.
     */
    public void setMessage(Message2 message) {
        synchronized (this) {
            this.message = message;
            lastMessageId = message == null ? null : message.getId();
            cachedMessageId = lastMessageId;
        }
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        if (dialogDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes all of this entity's columns to its row, matched by primary key.
        dialogDao.update(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    /** Reloads the fields from the row (every caller reads or updates the entity after it). */
    public void delete() {
        if (dialogDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dialogDao.refresh(this);
    }

    @Override
    public String toString() {
        // Prints the cached message field without loading it, so it shows null until getMessage or
        // setMessage has filled it.
        return "Dialog{" +
                "id=" + id +
                ", dialogId='" + dialogId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", timestamp=" + timestamp +
                ", unReadCount=" + unReadCount +
                ", lastShowtimeLabelTime=" + lastShowtimeLabelTime +
                ", setReadMessageId=" + setReadMessageId +
                ", type=" + type +
                ", toId='" + toId + '\'' +
                ", lastMessage=" + message +
                '}';
    }
}
