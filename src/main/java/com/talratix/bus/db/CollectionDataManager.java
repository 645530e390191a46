/*
 * Base for the three tables in collection.db. Every subclass instance opens its own helper on the
 * same file and keeps the writable database in db. The first open creates all three tables at
 * once, whichever subclass triggers it. delete works on the table passed in, and db cannot be used
 * after closeDB.
 */
package com.talratix.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏与历史记录库 collection.db 的一张表：收藏的线路、查过的站点和地点。
 */
abstract class CollectionDataManager {

    static final String LINE = "collection_line";
    static final String STATION = "collection_station";
    static final String POI = "collection_poi";

    private final SQLiteOpenHelper helper;
    final SQLiteDatabase db;
    private final String table;

    CollectionDataManager(Context context, String table) {
        this.table = table;
        helper = new SQLiteOpenHelper(context, "collection.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + LINE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, detail_id INTEGER,"
                        + " busline_id INTEGER, busline_num TEXT, busline_name TEXT, direction TEXT, station_id TEXT)");
                db.execSQL("CREATE TABLE " + STATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id TEXT,"
                        + " station_name TEXT, gps_x REAL, gps_y REAL, direction TEXT)");
                db.execSQL("CREATE TABLE " + POI + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                        + " poi_name TEXT, address TEXT, lat REAL, lon REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opened in the constructor, so construction does disk I/O and may create the file and
        // tables.
        db = helper.getWritableDatabase();
    }

    /** where 为空时删除全部。 */
    public void delete(String where, String[] args) {
        db.delete(table, where, args);
    }

    public void closeDB() {
        helper.close();
    }
}
