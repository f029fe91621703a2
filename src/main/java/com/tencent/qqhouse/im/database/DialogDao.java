/*
 * Maps Dialog2 objects to rows of the DIALOG table and back, as the per-table part of greenDAO's
 * AbstractDao. On write, the base class calls a bindValues overload to fill a prepared statement
 * from the entity's getters. After an insert, it calls updateKeyAfterInsert to copy the new row id
 * into the entity. On read, it uses readKey and readEntity to turn cursor columns into a Dialog2,
 * and attachEntity to give the entity the session. Four things must stay in the same column order:
 * the Properties ordinals, the CREATE TABLE columns, the binding indexes and the cursor offsets.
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
 * DAO for table "DIALOG".
 */
public class DialogDao extends AbstractDao<Dialog2, Long> {

    /**
     * The DDL below spells the name again as a quoted literal, so renaming the table means
     * changing both places.
     */
    public static final String TABLENAME = "DIALOG";

    /**
     * Properties of entity Dialog2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the cursor offset this column is read from
         * and, plus one, its statement binding index. Id is the primary key and is stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DialogId = new Property(1, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UnReadCount = new Property(6, Long.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property LastShowtimeLabelTime = new Property(7, Long.class, "lastShowtimeLabelTime", false, "LAST_SHOWTIME_LABEL_TIME");
        public final static Property SetReadMessageId = new Property(8, Long.class, "setReadMessageId", false, "SET_READ_MESSAGE_ID");
        /**
         * Type is an Integer, so bindValues widens it through bindLong and readEntity reads it
         * back with getInt.
         */
        public final static Property Type = new Property(9, Integer.class, "type", false, "TYPE");
        public final static Property ToId = new Property(10, Long.class, "toId", false, "TO_ID");
        public final static Property LastMessageId = new Property(11, Long.class, "lastMessageId", false, "LAST_MESSAGE_ID");
    }

    /**
     * The session given to the constructor, kept so attachEntity can pass it on to entities.
     */
    private DaoSession daoSession;

    public DialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this against a database that already has DIALOG does nothing
        // instead of raising an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert with no id bound lets SQLite
        // choose the key.
        db.execSQL("CREATE TABLE " + constraint + "\"DIALOG\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"DIALOG_ID\" TEXT,\"AVATAR\" TEXT,\"TITLE\" TEXT,\"CONTENT\" TEXT,\"TIMESTAMP\" INTEGER,\"UN_READ_COUNT\" INTEGER,\"LAST_SHOWTIME_LABEL_TIME\" INTEGER,\"SET_READ_MESSAGE_ID\" INTEGER,\"TYPE\" INTEGER,\"TO_ID\" INTEGER,\"LAST_MESSAGE_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists turns dropping a missing table into a no-op rather than an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIALOG\"");
    }

    /**
     * Binds each field to placeholder ordinal + 1. For example, Title (ordinal 3) goes to index 4
     * and LastMessageId (ordinal 11) goes to index 12.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Dialog2 entity) {
        // The statement may be reused. Null fields below are skipped, so without this clear they
        // would keep the previous entity's values instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves placeholder 1 unbound, which SQLite treats as NULL, so AUTOINCREMENT
        // assigns a fresh key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
        Long unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(7, unReadCount);
        }
        Long lastShowtimeLabelTime = entity.getLastShowtimeLabelTime();
        if (lastShowtimeLabelTime != null) {
            stmt.bindLong(8, lastShowtimeLabelTime);
        }
        Long setReadMessageId = entity.getSetReadMessageId();
        if (setReadMessageId != null) {
            stmt.bindLong(9, setReadMessageId);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
        Long toId = entity.getToId();
        if (toId != null) {
            stmt.bindLong(11, toId);
        }
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(12, lastMessageId);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement. Edit both
     * together, or rows written through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Dialog2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
        Long unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(7, unReadCount);
        }
        Long lastShowtimeLabelTime = entity.getLastShowtimeLabelTime();
        if (lastShowtimeLabelTime != null) {
            stmt.bindLong(8, lastShowtimeLabelTime);
        }
        Long setReadMessageId = entity.getSetReadMessageId();
        if (setReadMessageId != null) {
            stmt.bindLong(9, setReadMessageId);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
        Long toId = entity.getToId();
        if (toId != null) {
            stmt.bindLong(11, toId);
        }
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(12, lastMessageId);
        }
    }

    /**
     * Runs the base-class attach step first, then gives the entity this DAO's session.
     */
    @Override
    protected final void attachEntity(Dialog2 entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull before getLong, so a NULL _id comes back as a Java null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Dialog2 readEntity(Cursor cursor, int offset) {
        // Reads twelve consecutive columns starting at offset, in ordinal order, which must match
        // the constructor's parameter order. Offset lets the row start mid-cursor; with offset 5,
        // the title comes from column 8. Each column is tested with isNull, so SQL NULL becomes a
        // Java null.
        return new Dialog2(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Dialog2 entity, int offset) {
        // Refills an existing entity with the same offsets. A NULL column sets the field to null
        // rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUnReadCount(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLastShowtimeLabelTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSetReadMessageId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setToId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLastMessageId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(Dialog2 entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so SQLite's row id is the same value as _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Dialog2 entity) {
        // A null entity yields a null key here.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Dialog2 entity) {
        // Unlike getKey, this needs a non-null entity. It is true once an id is set, for example
        // by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
