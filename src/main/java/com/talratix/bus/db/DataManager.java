/*
 * Gives list screens a local cache of ListData in one table of news.db, opened lazily, next to the
 * network fetch each subclass supplies in getNetDatas. Subclasses pick the table in setTableName
 * and convert between rows and ListData in both directions; the base builds all the SQL from that.
 * Query and delete filters come from the request parameters: any key that names a column of the
 * table becomes an equality test, and the rest are ignored. Rows come back in rowid order, which
 * is insertion order except where replace has rewritten a row.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonSyntaxException;
import com.talratix.bus.entity.ListData;
import com.talratix.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 列表数据管理：从网络取数据，并缓存在本地表 tableName（库 news.db）。不设表名的子类只走网络。
 */
public abstract class DataManager {

    private static final String PAGESIZE = "pageSize";

    protected String tableName;
    private final Context context;
    private SQLiteOpenHelper helper;

    public DataManager(Context context) {
        this.context = context;
        // Runs inside the super constructor, before the subclass's own field initializers, so the
        // override can only rely on constants.
        setTableName();
    }

    protected abstract void setTableName();

    protected abstract ListData CursorToListData(Cursor c);

    protected abstract ContentValues ListDataToContentValues(ListData ld);

    public abstract List<ListData> getNetDatas(Map<String, String> postData)
            throws MalformedURLException, IOException, HttpService.ServerException, JsonSyntaxException;

    /**
     * Synchronized so two threads cannot each create a helper; the helper caches the open
     * database, so repeated calls are cheap.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "news.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(NewsDataManager.getTableSQL());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** 参数中本表有的列作等值条件（如 channelid、atype），其余参数不作条件 */
    private String where(SQLiteDatabase db, Map<String, String> params, List<String> args) {
        List<String> columns;
        // LIMIT 0 reads just the column names; e.g. params channelid=3 and pageSize=20 on a table
        // with a channelid column give WHERE [channelid]=? with args [3].
        try (Cursor c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
            columns = Arrays.asList(c.getColumnNames());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (columns.contains(e.getKey())) {
                // Brackets quote the key as an identifier, while values only ever travel as bound
                // args.
                sb.append(sb.length() == 0 ? " WHERE " : " AND ").append('[').append(e.getKey()).append("]=?");
                args.add(e.getValue());
            }
        }
        return sb.toString();
    }

    private List<ListData> list(Cursor c) {
        List<ListData> datas = new ArrayList<ListData>();
        try {
            while (c.moveToNext()) {
                datas.add(CursorToListData(c));
            }
        } finally {
            // Closes the cursor even when CursorToListData throws.
            c.close();
        }
        return datas;
    }

    /** 按参数查缓存，pageSize 限定条数，按存入的先后 */
    public List<ListData> query(Map<String, String> params) {
        SQLiteDatabase db = db();
        List<String> args = new ArrayList<String>();
        String sql = "SELECT * FROM " + tableName + where(db, params, args) + " ORDER BY rowid";
        if (params.containsKey(PAGESIZE)) {
            // The limit arg is appended after the WHERE args to match placeholder order; a
            // non-numeric pageSize throws NumberFormatException from parseInt.
            sql += " LIMIT ?";
            args.add(String.valueOf(Integer.parseInt(params.get(PAGESIZE))));
        }
        return list(db.rawQuery(sql, args.toArray(new String[0])));
    }

    /** page 从 1 起 */
    public List<ListData> queryByPage(int page, int pageSize) {
        // OFFSET is (page - 1) * pageSize; e.g. page 3 with 10 rows per page skips 20 rows.
        return list(db().rawQuery("SELECT * FROM " + tableName + " ORDER BY rowid LIMIT ? OFFSET ?",
                new String[]{String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)}));
    }

    public ListData Exist(int id) {
        List<ListData> datas = list(db().rawQuery("SELECT * FROM " + tableName + " WHERE id=?",
                new String[]{String.valueOf(id)}));
        // Only the first matching row is returned, or null if none matches.
        return datas.isEmpty() ? null : datas.get(0);
    }

    public void save(List<ListData> datas) {
        SQLiteDatabase db = db();
        for (ListData data : datas) {
            // REPLACE deletes any row that clashes on a unique key and inserts afresh, so a
            // re-saved item moves to the end of rowid order.
            db.replace(tableName, null, ListDataToContentValues(data));
        }
    }

    public void delete(Map<String, String> params) {
        SQLiteDatabase db = db();
        List<String> args = new ArrayList<String>();
        // When no parameter names a column, the WHERE is empty and every row is deleted.
        db.execSQL("DELETE FROM " + tableName + where(db, params, args), args.toArray());
    }

    public synchronized void closeDB() {
        if (helper != null) {
            // Nulling the helper lets the next db call reopen the database.
            helper.close();
            helper = null;
        }
    }
}
