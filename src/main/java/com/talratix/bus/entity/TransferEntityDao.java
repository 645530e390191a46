/*
 * greenDAO mapping between TransferEntity objects and the TRANSFER_ENTITY table. createTable and
 * dropTable manage the schema; bindValues writes fields into insert and update statements; readKey
 * and readEntity decode cursor rows by offset. Properties, the CREATE statement, bindValues and
 * both readEntity forms all use the same column order from id to policy, so a new column has to be
 * placed consistently in each.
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
 * DAO for table "TRANSFER_ENTITY".
 */
public class TransferEntityDao extends AbstractDao<TransferEntity, Long> {

    public static final String TABLENAME = "TRANSFER_ENTITY";

    /**
     * Properties of entity TransferEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position, and it matches the cursor offset
         * used when reading that field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StartName = new Property(1, String.class, "startName", false, "START_NAME");
        public final static Property StartLat = new Property(2, String.class, "startLat", false, "START_LAT");
        public final static Property StartLon = new Property(3, String.class, "startLon", false, "START_LON");
        public final static Property EndName = new Property(4, String.class, "endName", false, "END_NAME");
        public final static Property EndLat = new Property(5, String.class, "endLat", false, "END_LAT");
        public final static Property EndLon = new Property(6, String.class, "endLon", false, "END_LON");
        /**
         * Declared with int.class: the column is NOT NULL, and reading it skips the null check
         * used for the text columns.
         */
        public final static Property Policy = new Property(7, int.class, "policy", false, "POLICY");
    }

    public TransferEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when left unbound. Only
        // POLICY is NOT NULL; every text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSFER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START_NAME\" TEXT," + // 1: startName
                "\"START_LAT\" TEXT," + // 2: startLat
                "\"START_LON\" TEXT," + // 3: startLon
                "\"END_NAME\" TEXT," + // 4: endName
                "\"END_LAT\" TEXT," + // 5: endLat
                "\"END_LON\" TEXT," + // 6: endLon
                "\"POLICY\" INTEGER NOT NULL );"); // 7: policy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSFER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TransferEntity entity) {
        // Clearing first matters because statements are reused: a null field is then left as SQL
        // NULL instead of carrying the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above each property position: startName at position 1
            // binds at 2, policy at 7 binds at 8.
            stmt.bindLong(1, id);
        }
        // Each text field goes through the helper, so a null value simply stays unbound.
        bindString(stmt, 2, entity.getStartName());
        bindString(stmt, 3, entity.getStartLat());
        bindString(stmt, 4, entity.getStartLon());
        bindString(stmt, 5, entity.getEndName());
        bindString(stmt, 6, entity.getEndLat());
        bindString(stmt, 7, entity.getEndLon());
        // Bound unconditionally; an int can't be null, and a default entity stores 0.
        stmt.bindLong(8, entity.getPolicy());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TransferEntity entity) {
        // Wraps the platform statement so that both overloads share the same binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Binds only non-null values; after clearBindings an unbound slot is written as NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column at the given offset; NULL maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TransferEntity readEntity(Cursor cursor, int offset) {
        // Reads eight consecutive columns starting at offset. The text columns turn NULL into
        // null; policy is read directly because its column is NOT NULL.
        return new TransferEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // startName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // startLat
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startLon
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // endLat
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // endLon
                cursor.getInt(offset + 7) // policy
        );
    }

    @Override
    public void readEntity(Cursor cursor, TransferEntity entity, int offset) {
        // Refreshes an existing instance in place from the same column layout instead of creating
        // a new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartLat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartLon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndLat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEndLon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPolicy(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(TransferEntity entity, long rowId) {
        // Copies the SQLite-assigned rowid into the entity, so it has its id right after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TransferEntity entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TransferEntity entity) {
        // False for an entity that has never been inserted, since its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets loaded entities be written back through update calls.
        return true;
    }
}
