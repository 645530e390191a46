/*
 * Background service that prunes cached files. Each start spawns a worker thread that deletes
 * entries older than thirty days from the temporary image and news directories, asks GreenDBUtil
 * to clear expired launch images, and then stops the service. onStartCommand therefore returns
 * without doing file work on the main thread.
 */
package com.talratix.bus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talratix.bus.db.GreenDBUtil;

import java.io.File;
import java.util.Calendar;

public class ClearService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteHistoryFiles();
                stopSelf();
            }
        }).start();
        try {
            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void clear(File dir, long currentTime, long timeDiff) {
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Age is measured from lastModified. A file exactly thirty days old is removed
                    // because the test is >=, and nested directories are not descended into.
                    if (currentTime - files[i].lastModified() >= timeDiff) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * 删除30天前的临时图片和新闻文件，并清理过期的启动图
     */
    public void deleteHistoryFiles() {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        File tmpImageFile = new File(BusApplication.getInstance().getTmpImagePath());
        // 86,400,000 ms is one day, so the limit is 2,592,000,000 ms; the L suffix keeps the
        // product in long and avoids int overflow.
        long timeDiff = 86400000L * 30;//时间相差30天

        clear(tmpImageFile, currentTime, timeDiff);

        File tmpNewsFile = new File(BusApplication.getInstance().getTmpNewsPath());
        clear(tmpNewsFile, currentTime, timeDiff);

        GreenDBUtil.getInstance().clearExpiredLaunchImage();
    }
}
