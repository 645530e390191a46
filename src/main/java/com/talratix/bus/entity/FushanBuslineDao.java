/*
 * Maps FushanBusline objects to rows of FUSHAN_BUSLINE for greenDAO. createTable and dropTable
 * manage the table for DaoMaster, and bindValues writes an entity into a prepared statement.
 * readEntity and readKey build or refresh an entity from a cursor, and updateKeyAfterInsert copies
 * the new row id back. Column positions are shared by Properties, the CREATE TABLE text, the
 * binding indexes and the cursor offsets, so all four must change together.
 */
package com.talratix.bus.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FUSHAN_BUSLINE".
 */
public class FushanBuslineDao extends AbstractDao<FushanBusline, Long> {

    public static final String TABLENAME = "FUSHAN_BUSLINE";

    /**
     * Properties of entity FushanBusline.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the 0-based column ordinal; the true flag marks lineid as the
         * primary key column.
         */
        public final static Property Lineid = new Property(0, Long.class, "lineid", true, "LINEID");
        public final static Property XL = new Property(1, String.class, "XL", false, "XL");
        public final static Property SXX = new Property(2, String.class, "SXX", false, "SXX");
        public final static Property XLMC = new Property(3, String.class, "XLMC", false, "XLMC");
        public final static Property StartStationId = new Property(4, String.class, "startStationId", false, "START_STATION_ID");
        public final static Property EndStationId = new Property(5, String.class, "endStationId", false, "END_STATION_ID");
    }

    public FushanBuslineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and has no effect
        // on an existing table; with false it fails there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FUSHAN_BUSLINE\" (" +
                "\"LINEID\" INTEGER PRIMARY KEY ," + // 0: lineid
                "\"XL\" TEXT," + // 1: XL
                "\"SXX\" TEXT," + // 2: SXX
                "\"XLMC\" TEXT," + // 3: XLMC
                "\"START_STATION_ID\" TEXT," + // 4: startStationId
                "\"END_STATION_ID\" TEXT);"); // 5: endStationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FUSHAN_BUSLINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FushanBusline entity) {
        // Null fields are skipped rather than bound. Clearing first turns them into SQL NULL
        // instead of leaving a value from the previous entity on a reused statement.
        stmt.clearBindings();
        Long lineid = entity.getLineid();
        if (lineid != null) {
            // Statement indexes are 1-based, one above the Properties ordinals: lineid, ordinal 0,
            // binds at 1, and endStationId, ordinal 5, binds at 6. With lineid null, an INSERT
            // leaves the INTEGER PRIMARY KEY NULL and SQLite picks the row id.
            stmt.bindLong(1, lineid);
        }
        bindString(stmt, 2, entity.getXL());
        bindString(stmt, 3, entity.getSXX());
        bindString(stmt, 4, entity.getXLMC());
        bindString(stmt, 5, entity.getStartStationId());
        bindString(stmt, 6, entity.getEndStationId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FushanBusline entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * For a null value the parameter stays unbound, which after clearBindings means the column is
     * written as NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0; a NULL key column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FushanBusline readEntity(Cursor cursor, int offset) {
        return new FushanBusline(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // lineid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // XL
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SXX
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // XLMC
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // startStationId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // endStationId
        );
    }

    @Override
    public void readEntity(Cursor cursor, FushanBusline entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field, and NULL columns
        // become null.
        entity.setLineid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setXL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSXX(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setXLMC(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartStationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndStationId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(FushanBusline entity, long rowId) {
        // For example, inserting an entity with a null lineid that SQLite stores as row 42 sets
        // lineid to 42, so later updates and deletes can find the row.
        entity.setLineid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FushanBusline entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getLineid() : null;
    }

    @Override
    public boolean hasKey(FushanBusline entity) {
        return entity.getLineid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
