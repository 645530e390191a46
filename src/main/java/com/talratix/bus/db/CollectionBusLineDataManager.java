/*
 * Reads and writes the favourite-lines table of collection.db through the db opened by
 * CollectionDataManager. Each row stores one BusLineDetail with the direction and station chosen
 * when it was saved, and findAll maps the columns back in projection order. save inserts without
 * checking; existLine answers whether any row for a line id already exists, and deleteLine removes
 * every such row.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talratix.bus.entity.BusLineDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的线路：一条线路收藏一次，记下收藏时的方向（子线路）和站点。
 */
public class CollectionBusLineDataManager extends CollectionDataManager {

    public CollectionBusLineDataManager(Context context) {
        super(context, LINE);
    }

    /** 最近收藏的在前。 */
    public List<BusLineDetail> findAll() {
        List<BusLineDetail> lines = new ArrayList<>();
        try (Cursor c = db.query(LINE, new String[]{"detail_id", "busline_id", "busline_num", "busline_name", "direction", "station_id"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                BusLineDetail line = new BusLineDetail();
                line.setId(c.getLong(0));
                line.setBuslineId(c.getInt(1));
                line.setBuslineNum(c.getString(2));
                line.setBusLineName(c.getString(3));
                line.setDirection(c.getString(4));
                line.setStationid(c.getString(5));
                lines.add(line);
            }
        }
        return lines;
    }

    public boolean existLine(int buslineId) {
        try (Cursor c = db.query(LINE, new String[]{"_id"}, "busline_id=?", new String[]{String.valueOf(buslineId)},
                null, null, null)) {
            // True if at least one row matches, whatever its direction.
            return c.moveToFirst();
        }
    }

    public void save(BusLineDetail line) {
        ContentValues values = new ContentValues();
        values.put("detail_id", line.getId());
        values.put("busline_id", line.getBuslineId());
        values.put("busline_num", line.getBuslineNum());
        values.put("busline_name", line.getBusLineName());
        values.put("direction", line.getDirection());
        values.put("station_id", line.getStationid());
        db.insert(LINE, null, values);
    }

    /** 取消收藏该线路（两个方向）。 */
    public void deleteLine(int buslineId) {
        delete("busline_id=?", new String[]{String.valueOf(buslineId)});
    }
}
