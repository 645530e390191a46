/*
 * greenDAO mapping between StationAlias objects and the STATION_ALIAS table: it creates or drops
 * the table, binds an entity's fields into insert and update statements, and rebuilds entities
 * from cursor rows. Column order is the same in Properties, bindValues and readEntity, so any new
 * column has to be added in the same position in all three.
 */
package com.talratix.bus.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talratix.bus.newentity.StationAlias;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STATION_ALIAS".
 */
public class StationAliasDao extends AbstractDao<StationAlias, Long> {

    public static final String TABLENAME = "STATION_ALIAS";

    /**
     * Properties of entity StationAlias.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position; it matches the cursor offsets used
         * in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(2, String.class, "alias", false, "ALIAS");
    }

    public StationAliasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns it on insert when
        // unbound. The unique index on NAME makes a second row with the same name fail the insert;
        // SQLite's unique indexes still allow several NULL names.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION_ALIAS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ALIAS\" TEXT);"); // 2: alias
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STATION_ALIAS_NAME ON \"STATION_ALIAS\"" +
                " (\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION_ALIAS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StationAlias entity) {
        // Statements are reused, so clearing first makes a null field bind as SQL NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based: property 0 binds at 1, name at 2 and alias at 3.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StationAlias entity) {
        // Wraps the platform statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column at the given offset; a NULL there maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StationAlias readEntity(Cursor cursor, int offset) {
        // Builds a new entity from three consecutive columns starting at offset, turning SQL NULL
        // into Java null for each.
        return new StationAlias(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // alias
        );
    }

    @Override
    public void readEntity(Cursor cursor, StationAlias entity, int offset) {
        // Overwrites an existing instance in place, for refreshing a loaded entity without
        // creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(StationAlias entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so it has its key right after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StationAlias entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StationAlias entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets loaded entities be written back by update calls.
        return true;
    }
}
