/*
 * Maps User objects to the USER table for greenDAO's AbstractDao. The base class writes rows
 * through the two matching bindValues overloads and reads them back through readKey and the
 * readEntity overloads. All of these agree on one column order, fixed by the Properties ordinals
 * and the CREATE TABLE statement. Four fields are Booleans stored as INTEGER 1/0, and Status is an
 * Integer. updateKeyAfterInsert and attachEntity link a saved or loaded User to its row id and to
 * this DAO's session.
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
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is both the cursor offset and, plus one, the binding index. For example, Tel
         * (ordinal 5) is bound at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Secret = new Property(2, String.class, "secret", false, "SECRET");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Tel = new Property(5, String.class, "tel", false, "TEL");
        /**
         * IsAgent, IsOnline and IsBlack are Booleans stored as INTEGER 1 or 0. Status is an
         * Integer, bound through bindLong.
         */
        public final static Property IsAgent = new Property(6, Boolean.class, "isAgent", false, "IS_AGENT");
        public final static Property IsOnline = new Property(7, Boolean.class, "isOnline", false, "IS_ONLINE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property IsBlack = new Property(9, Boolean.class, "isBlack", false, "IS_BLACK");
    }

    /**
     * The session given to the constructor, handed to entities in attachEntity.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, and the other nine columns follow ordinals 1
        // to 9. With ifNotExists, an existing USER table is left as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"USER_ID\" TEXT,\"SECRET\" TEXT,\"NICK_NAME\" TEXT,\"AVATAR\" TEXT,\"TEL\" TEXT,\"IS_AGENT\" INTEGER,\"IS_ONLINE\" INTEGER,\"STATUS\" INTEGER,\"IS_BLACK\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping an absent table succeeds silently.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    /**
     * Binds each non-null field to placeholder ordinal + 1. A null field leaves its placeholder
     * NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first makes sure that a field skipped as null ends up NULL, not left with the
        // previous entity's value on a reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(3, secret);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
        Boolean isAgent = entity.getIsAgent();
        if (isAgent != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(7, isAgent ? 1L : 0L);
        }
        Boolean isOnline = entity.getIsOnline();
        if (isOnline != null) {
            stmt.bindLong(8, isOnline ? 1L : 0L);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
        Boolean isBlack = entity.getIsBlack();
        if (isBlack != null) {
            stmt.bindLong(10, isBlack ? 1L : 0L);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, on Android's SQLiteStatement. Keep the two
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(3, secret);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
        Boolean isAgent = entity.getIsAgent();
        if (isAgent != null) {
            stmt.bindLong(7, isAgent ? 1L : 0L);
        }
        Boolean isOnline = entity.getIsOnline();
        if (isOnline != null) {
            stmt.bindLong(8, isOnline ? 1L : 0L);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
        Boolean isBlack = entity.getIsBlack();
        if (isBlack != null) {
            stmt.bindLong(10, isBlack ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(User entity) {
        super.attachEntity(entity);
        // Runs after the base-class attach step and gives the User this DAO's session.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than reading it with getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads ten consecutive columns from offset, in constructor parameter order. Booleans are
        // decoded as getShort != 0, so a stored 0 is false and any other number is true. NULL
        // gives null.
        return new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0,
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0,
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of the given User, including setting a field to null when its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSecret(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsAgent(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsOnline(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsBlack(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // The row id SQLite returns is the _id value, because _id is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // The entity must not be null. This is false for a User that has not been inserted yet and
        // has no id set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
