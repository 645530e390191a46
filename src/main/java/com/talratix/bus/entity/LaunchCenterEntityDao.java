/*
 * Maps LaunchCenterEntity objects to rows of LAUNCH_CENTER_ENTITY for greenDAO. Each row holds a
 * local file path plus a start time and an end time as longs, under an auto-assigned id. DaoMaster
 * creates and drops the table, and DaoSession uses this DAO for inserts, loads and updates.
 * bindValues writes the fields in column order, and readEntity rebuilds them from a cursor.
 */
package com.talratix.bus.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talratix.bus.newentity.LaunchCenterEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LAUNCH_CENTER_ENTITY".
 */
public class LaunchCenterEntityDao extends AbstractDao<LaunchCenterEntity, Long> {

    public static final String TABLENAME = "LAUNCH_CENTER_ENTITY";

    /**
     * Properties of entity LaunchCenterEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give the cursor column offsets and, plus one, the statement binding
         * indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalFilePath = new Property(1, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, long.class, "endTime", false, "END_TIME");
    }

    public LaunchCenterEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so a repeated call does
        // nothing; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAUNCH_CENTER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCAL_FILE_PATH\" TEXT," + // 1: localFilePath
                "\"START_TIME\" INTEGER NOT NULL ," + // 2: startTime
                "\"END_TIME\" INTEGER NOT NULL );"); // 3: endTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAUNCH_CENTER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LaunchCenterEntity entity) {
        // Clearing first makes a skipped null id or path end up as SQL NULL instead of a leftover
        // binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(2, localFilePath);
        }
        // Both times are primitive longs and are always bound, so an unset time is stored as 0 in
        // its NOT NULL column.
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LaunchCenterEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LaunchCenterEntity readEntity(Cursor cursor, int offset) {
        // Column 1 may be NULL and becomes a null path; columns 2 and 3 are read with getLong
        // directly, since they are NOT NULL.
        return new LaunchCenterEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localFilePath
                cursor.getLong(offset + 2), // startTime
                cursor.getLong(offset + 3) // endTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, LaunchCenterEntity entity, int offset) {
        // Refreshes every field of an existing instance from the row starting at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setEndTime(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LaunchCenterEntity entity, long rowId) {
        // The new row id is written into the entity, so from then on it counts as having a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LaunchCenterEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LaunchCenterEntity entity) {
        // hasKey is false exactly while id is null, that is, before insert or when the entity was
        // built without one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
