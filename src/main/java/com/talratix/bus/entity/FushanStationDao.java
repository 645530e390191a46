/*
 * Maps FushanStation objects to rows of FUSHAN_STATION for greenDAO. It creates and drops the
 * table, binds an entity's fields into a statement, reads an entity back from a cursor, and copies
 * the row id into the entity after insert. Unlike the line table, three columns here are NOT NULL
 * primitives, bound and read without any null check.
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
 * DAO for table "FUSHAN_STATION".
 */
public class FushanStationDao extends AbstractDao<FushanStation, Long> {

    public static final String TABLENAME = "FUSHAN_STATION";

    /**
     * Properties of entity FushanStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, unlike LINEID in the line table, so any raw SQL must use
         * that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StationId = new Property(1, String.class, "stationId", false, "STATION_ID");
        public final static Property ZDNAME = new Property(2, String.class, "ZDNAME", false, "ZDNAME");
        public final static Property ZD = new Property(3, int.class, "ZD", false, "ZD");
        public final static Property XL = new Property(4, String.class, "XL", false, "XL");
        public final static Property SXX = new Property(5, String.class, "SXX", false, "SXX");
        public final static Property Lat = new Property(6, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(7, double.class, "lon", false, "LON");
    }

    public FushanStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS; false makes the call fail when the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FUSHAN_STATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATION_ID\" TEXT," + // 1: stationId
                "\"ZDNAME\" TEXT," + // 2: ZDNAME
                "\"ZD\" INTEGER NOT NULL ," + // 3: ZD
                "\"XL\" TEXT," + // 4: XL
                "\"SXX\" TEXT," + // 5: SXX
                "\"LAT\" REAL NOT NULL ," + // 6: lat
                "\"LON\" REAL NOT NULL );"); // 7: lon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FUSHAN_STATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FushanStation entity) {
        // Needed because null strings are skipped below; without clearing, values bound for a
        // previous entity would stay on the reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Binding indexes run one above the Properties ordinals, from 1 for id up to 8 for
            // lon.
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getStationId());
        bindString(stmt, 3, entity.getZDNAME());
        // ZD, lat and lon are primitives and are always bound, matching their NOT NULL columns; an
        // unset station still writes 0 and 0.0.
        stmt.bindLong(4, entity.getZD());
        bindString(stmt, 5, entity.getXL());
        bindString(stmt, 6, entity.getSXX());
        stmt.bindDouble(7, entity.getLat());
        stmt.bindDouble(8, entity.getLon());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FushanStation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Leaves the parameter unbound for null, which after clearBindings means SQL NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of the entity's columns; a NULL key column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FushanStation readEntity(Cursor cursor, int offset) {
        // ZD, lat and lon are read with getInt and getDouble and no null check, since their
        // columns are declared NOT NULL.
        return new FushanStation(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stationId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ZDNAME
                cursor.getInt(offset + 3), // ZD
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // XL
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SXX
                cursor.getDouble(offset + 6), // lat
                cursor.getDouble(offset + 7) // lon
        );
    }

    @Override
    public void readEntity(Cursor cursor, FushanStation entity, int offset) {
        // Overwrites all eight fields of an existing instance from the row at the given offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setZDNAME(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZD(cursor.getInt(offset + 3));
        entity.setXL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSXX(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLat(cursor.getDouble(offset + 6));
        entity.setLon(cursor.getDouble(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(FushanStation entity, long rowId) {
        // After insert, the SQLite row id becomes the entity's id; for example, a station stored
        // as row 7 gets id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FushanStation entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FushanStation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
