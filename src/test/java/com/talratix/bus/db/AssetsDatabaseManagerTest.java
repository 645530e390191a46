/*
 * Checks how the app's SQLite databases are set up. The bundled line and air-conditioned-car
 * databases are copied into the database folder only when absent. A line database downloaded as a
 * zip replaces the current one, and a missing source leaves it intact. count opens the copied
 * ytcx.db read-only on each call, so it always reads the file as it now is.
 */
package com.talratix.bus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talratix.bus.BusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class AssetsDatabaseManagerTest {

    private final BusApplication app = BusApplication.getInstance();

    private int count(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ytcx.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The table name is concatenated into the SQL. Only fixed names are passed.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void copiesBundledDatabasesOnFirstRun() {
        AssetsDatabaseManager manager = AssetsDatabaseManager.getInstance(app);
        // 与 LogoActivity 相同：不存在才复制
        assertFalse(manager.existDB());
        assertFalse(manager.existAcCarsDB());
        manager.copyAssetsToFilesystem("ytcx.db");
        manager.copyAcCarsAssetsToFilesystem("ytcx_ac_cars.db");
        assertTrue(manager.existDB());
        assertTrue(manager.existAcCarsDB());
        // The bundled ytcx_line table has 14 rows.
        assertEquals(14, count("ytcx_line"));
    }

    @Test
    public void downloadedZipReplacesLineDatabase() throws Exception {
        AssetsDatabaseManager manager = AssetsDatabaseManager.getInstance(app);
        manager.copyAssetsToFilesystem("ytcx.db");
        // 新库：只有一条线路
        File newDb = new File(BusApplication.getStrogePath(), "new.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(newDb, null);
        db.execSQL("CREATE TABLE ytcx_line (lineid TEXT)");
        db.execSQL("INSERT INTO ytcx_line VALUES ('110')");
        db.close();
        File zip = new File(BusApplication.getStrogePath(), "db.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry is named ytcx.db, and upZipFile writes it to the target path in app
            // storage.
            out.putNextEntry(new ZipEntry("ytcx.db"));
            out.write(java.nio.file.Files.readAllBytes(newDb.toPath()));
        }
        // 与 LogoActivity.onDBDownload 相同的调用
        String target = BusApplication.getStrogePath() + File.separator + "ytcx.db";
        new FileUtils(app).upZipFile(zip, target);
        // The copy reports success, and the database folder now holds the one-line version.
        assertTrue(manager.copySDCardDBToFilesystem(target));
        assertEquals(1, count("ytcx_line"));
        // A missing source returns false and keeps the current database, still 1 row.
        assertFalse(manager.copySDCardDBToFilesystem(target + ".missing"));
        assertEquals(1, count("ytcx_line"));
    }
}
