/*
 * Maps Group2 objects to the GROUP table for greenDAO's AbstractDao. bindValues writes the
 * entity's fields into statement placeholders ordinal + 1, and readEntity reads them back from
 * cursor columns offset + ordinal. The key copied in by updateKeyAfterInsert and the session
 * passed on by attachEntity tie a saved entity to its row and session.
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
 * DAO for table "GROUP".
 */
public class GroupDao extends AbstractDao<Group2, Long> {

    /**
     * GROUP is an SQL keyword, so every SQL string in this class writes it inside double quotes.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        /**
         * Count is a String column, stored as TEXT and bound with bindString, not as a number.
         */
        public final static Property Count = new Property(3, String.class, "count", false, "COUNT");
        /**
         * IsSilent is a Boolean, kept in an INTEGER column as 1 or 0, with NULL for null.
         */
        public final static Property IsSilent = new Property(4, Boolean.class, "isSilent", false, "IS_SILENT");
    }

    private DaoSession daoSession;

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The _id column is INTEGER PRIMARY KEY AUTOINCREMENT. The remaining four columns follow
        // the Properties ordinals 1 to 4 in order.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"GROUP_ID\" TEXT,\"TITLE\" TEXT,\"COUNT\" TEXT,\"IS_SILENT\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Group2 entity) {
        // Clears the old bindings so that a null field, which is skipped below, ends up NULL
        // rather than keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String count = entity.getCount();
        if (count != null) {
            stmt.bindString(4, count);
        }
        Boolean isSilent = entity.getIsSilent();
        if (isSilent != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(5, isSilent ? 1L : 0L);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement. Both must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Group2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String count = entity.getCount();
        if (count != null) {
            stmt.bindString(4, count);
        }
        Boolean isSilent = entity.getIsSilent();
        if (isSilent != null) {
            stmt.bindLong(5, isSilent ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(Group2 entity) {
        super.attachEntity(entity);
        // The base-class step runs before the session is handed to the entity.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group2 readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads back as true, so a stored 2 becomes true; 0 becomes false
        // and NULL becomes null.
        return new Group2(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0
        );
    }

    @Override
    public void readEntity(Cursor cursor, Group2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Null columns overwrite the entity's fields with null, not keep the earlier values.
        entity.setIsSilent(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Group2 entity, long rowId) {
        // The key comes from SQLite's row id, which is the same value as _id because _id is
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Group2 entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
