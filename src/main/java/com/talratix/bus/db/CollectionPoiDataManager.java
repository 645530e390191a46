/*
 * Stores searched places in the POI table of collection.db and reads them back newest first. exist
 * matches on uid only, so an entry with the same uid but another name or address still counts as
 * present.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talratix.bus.entity.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 查过的地点（地点搜索的历史记录）。
 */
public class CollectionPoiDataManager extends CollectionDataManager {

    public CollectionPoiDataManager(Context context) {
        super(context, POI);
    }

    /** 最近的在前。 */
    public List<Poi> findAll() {
        List<Poi> pois = new ArrayList<>();
        try (Cursor c = db.query(POI, new String[]{"uid", "poi_name", "address", "lat", "lon"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                Poi poi = new Poi();
                poi.setUid(c.getString(0));
                poi.setPoiName(c.getString(1));
                poi.setAddress(c.getString(2));
                poi.setLat(c.getDouble(3));
                poi.setLon(c.getDouble(4));
                pois.add(poi);
            }
        }
        return pois;
    }

    /** 按地点 uid 判断。 */
    public boolean exist(Poi poi) {
        try (Cursor c = db.query(POI, new String[]{"_id"}, "uid=?", new String[]{poi.getUid()}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /**
     * Inserts unconditionally; a repeated uid adds another row unless the caller checks exist
     * first.
     */
    public void savePoi(Poi poi) {
        ContentValues values = new ContentValues();
        values.put("uid", poi.getUid());
        values.put("poi_name", poi.getPoiName());
        values.put("address", poi.getAddress());
        values.put("lat", poi.getLat());
        values.put("lon", poi.getLon());
        db.insert(POI, null, values);
    }
}
