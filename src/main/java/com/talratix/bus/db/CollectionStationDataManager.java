/*
 * Keeps searched stations in the station table of collection.db and returns them newest first.
 * Each row holds id, name, gps_x, gps_y and direction. exist looks only at station_id, so the same
 * station saved with another direction still counts as present, and save inserts without that
 * check.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talratix.bus.entity.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * 查过的站点（站点搜索的历史记录）。
 */
public class CollectionStationDataManager extends CollectionDataManager {

    public CollectionStationDataManager(Context context) {
        super(context, STATION);
    }

    /** 最近的在前。 */
    public List<Station> findAll() {
        List<Station> stations = new ArrayList<>();
        try (Cursor c = db.query(STATION, new String[]{"station_id", "station_name", "gps_x", "gps_y", "direction"},
                null, null, null, null, "_id DESC")) {
            // Column indexes follow the projection order above, not the table's column order.
            while (c.moveToNext()) {
                Station station = new Station();
                station.setID(c.getString(0));
                station.setStationName(c.getString(1));
                station.setGpsX(c.getDouble(2));
                station.setGpsY(c.getDouble(3));
                station.setDirection(c.getString(4));
                stations.add(station);
            }
        }
        return stations;
    }

    public boolean exist(String stationId) {
        try (Cursor c = db.query(STATION, new String[]{"_id"}, "station_id=?", new String[]{stationId}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public void save(Station station) {
        ContentValues values = new ContentValues();
        values.put("station_id", station.getID());
        values.put("station_name", station.getStationName());
        values.put("gps_x", station.getGpsX());
        values.put("gps_y", station.getGpsY());
        values.put("direction", station.getDirection());
        db.insert(STATION, null, values);
    }
}
