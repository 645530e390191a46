/*
 * Places the line database and the air-conditioned-car database under the app's database
 * directory, either from bundled assets or, for the line database, from a file path. existDB and
 * existAcCarsDB only check whether the target file is present, so callers can decide whether a
 * copy is needed. Every copy goes through copy and reports I/O failure as false rather than
 * throwing.
 */
package com.talratix.bus.db;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 线路库 ytcx.db 与空调车库 ytcx_ac_cars.db 放在应用的数据库目录（DBHelper 从那里打开）：
 * 首次运行从 assets 复制，线路库更新时从下载解压的文件复制。
 */
public class AssetsDatabaseManager {

    private static final String DB_NAME = "ytcx.db";
    private static final String AC_CARS_DB_NAME = "ytcx_ac_cars.db";

    private final Context context;

    private AssetsDatabaseManager(Context context) {
        // Keeps the application context, so an instance holds no Activity reference.
        this.context = context.getApplicationContext();
    }

    /** 没有状态可共享，每次取一个轻量对象。 */
    public static AssetsDatabaseManager getInstance(Context context) {
        return new AssetsDatabaseManager(context);
    }

    public boolean existDB() {
        return context.getDatabasePath(DB_NAME).exists();
    }

    public boolean existAcCarsDB() {
        return context.getDatabasePath(AC_CARS_DB_NAME).exists();
    }

    public boolean copyAssetsToFilesystem(String assetName) {
        return copyAsset(assetName, DB_NAME);
    }

    public boolean copyAcCarsAssetsToFilesystem(String assetName) {
        return copyAsset(assetName, AC_CARS_DB_NAME);
    }

    /** 用 path 处的库文件替换线路库。 */
    public boolean copySDCardDBToFilesystem(String path) {
        try {
            // A missing or unreadable path ends as false through the caught FileNotFoundException,
            // which is an IOException.
            return copy(new FileInputStream(path), DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean copyAsset(String assetName, String dbName) {
        try {
            return copy(context.getAssets().open(assetName), dbName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 先写临时文件再改名，复制失败不会留下残缺的库。 */
    private boolean copy(InputStream in, String dbName) {
        File target = context.getDatabasePath(dbName);
        File tmp = new File(target.getPath() + ".tmp");
        // Both steps must succeed; a failed write skips the rename, so the existing database stays
        // in place.
        return FileIOUtils.writeFileFromIS(tmp, in) && tmp.renameTo(target);
    }
}
