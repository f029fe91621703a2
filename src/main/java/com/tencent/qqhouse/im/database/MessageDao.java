/*
 * Maps Message2 objects to the MESSAGE table for greenDAO's AbstractDao. The base class writes
 * rows through the two matching bindValues overloads, and reads them back through readKey and the
 * two readEntity overloads. The Properties ordinals tie these together: column k is bound at index
 * k + 1 and read at cursor offset + k. Three flags are Booleans stored as INTEGER 1/0. After an
 * insert, updateKeyAfterInsert copies the new row id into the entity. attachEntity gives loaded or
 * saved entities this DAO's session.
 */
package com.tencent.qqhouse.im.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message2, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the _id primary key; every other Property maps to the upper-case column named
         * in its last argument.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        /**
         * IsSelf, Showtime and IsRead are Booleans kept as INTEGER 1 or 0. A null leaves the
         * column NULL.
         */
        public final static Property IsSelf = new Property(2, Boolean.class, "isSelf", false, "IS_SELF");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Showtime = new Property(5, Boolean.class, "showtime", false, "SHOWTIME");
        public final static Property IsRead = new Property(6, Boolean.class, "isRead", false, "IS_READ");
        /**
         * SendStatus and MsgType are Integers, bound through bindLong and read with getInt.
         */
        public final static Property SendStatus = new Property(7, Integer.class, "sendStatus", false, "SEND_STATUS");
        public final static Property MsgType = new Property(8, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property UserId = new Property(9, Long.class, "userId", false, "USER_ID");
        /**
         * DialogId here is a Long stored as INTEGER. It is a different type from the String
         * DIALOG_ID column of the DIALOG table.
         */
        public final static Property DialogId = new Property(10, Long.class, "dialogId", false, "DIALOG_ID");
    }

    private DaoSession daoSession;

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order matches the Properties ordinals 0 to 10. With ifNotExists, running this
        // against an existing MESSAGE table does nothing instead of raising an error.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"MESSAGE_ID\" TEXT,\"IS_SELF\" INTEGER,\"CONTENT\" TEXT,\"TIMESTAMP\" INTEGER,\"SHOWTIME\" INTEGER,\"IS_READ\" INTEGER,\"SEND_STATUS\" INTEGER,\"MSG_TYPE\" INTEGER,\"USER_ID\" INTEGER,\"DIALOG_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists prevents an error when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    /**
     * Binds each non-null field to placeholder ordinal + 1. For example, Content (ordinal 3) goes
     * to index 4, and a true IsRead puts 1 at index 7.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message2 entity) {
        // Clearing matters because null fields are skipped. Without it, a reused statement would
        // keep the last entity's values in those slots instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound (NULL), so SQLite's AUTOINCREMENT picks the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
        Boolean isSelf = entity.getIsSelf();
        if (isSelf != null) {
            stmt.bindLong(3, isSelf ? 1L : 0L);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }
        Boolean showtime = entity.getShowtime();
        if (showtime != null) {
            stmt.bindLong(6, showtime ? 1L : 0L);
        }
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(7, isRead ? 1L : 0L);
        }
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(8, sendStatus);
        }
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(9, msgType);
        }
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(10, userId);
        }
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(11, dialogId);
        }
    }

    /**
     * Identical bindings for Android's SQLiteStatement. Any change to one overload must be made in
     * the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
        Boolean isSelf = entity.getIsSelf();
        if (isSelf != null) {
            stmt.bindLong(3, isSelf ? 1L : 0L);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }
        Boolean showtime = entity.getShowtime();
        if (showtime != null) {
            stmt.bindLong(6, showtime ? 1L : 0L);
        }
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(7, isRead ? 1L : 0L);
        }
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(8, sendStatus);
        }
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(9, msgType);
        }
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(10, userId);
        }
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(11, dialogId);
        }
    }

    @Override
    protected final void attachEntity(Message2 entity) {
        super.attachEntity(entity);
        // Called after the base-class attach, so the entity gets the session this DAO was
        // constructed with.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id returns null instead of going through getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message2 readEntity(Cursor cursor, int offset) {
        // Reads eleven consecutive columns from offset, in constructor parameter order. Boolean
        // flags are decoded as getShort != 0, so any nonzero value is true; for example, a stored
        // 1 in SHOWTIME gives true. A NULL column becomes null in every position.
        return new Message2(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0,
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0,
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0,
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Message2 entity, int offset) {
        // Uses the same offsets and decoding as the constructing overload, and sets every field. A
        // NULL column clears the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsSelf(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setShowtime(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setSendStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMsgType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUserId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDialogId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(Message2 entity, long rowId) {
        // SQLite's row id equals _id here because _id is INTEGER PRIMARY KEY, so the returned key
        // matches the stored one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message2 entity) {
        // Returns null for a null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Message2 entity) {
        // Calls getId directly, so the entity must not be null. It is true only after an id is
        // set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
