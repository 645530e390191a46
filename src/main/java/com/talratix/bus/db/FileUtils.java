/*
 * Two file helpers for sharing and line-database updates. initImagePath writes the launcher icon
 * as a PNG under the app storage path once and reuses that file afterwards. upZipFile extracts the
 * first file entry of an archive to a given path.
 */
package com.talratix.bus.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 分享图片的准备和线路库压缩包的解压。
 */
public class FileUtils {

    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /** 分享用的图片（应用图标），不存在时先生成；失败时返回 null。 */
    public String initImagePath() {
        File file = new File(BusApplication.getStrogePath(), "share_icon.png");
        // The short-circuit saves only when the file is missing; an existing file, even a stale
        // one, is returned as is.
        if (!file.exists() && !ImageUtils.save(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher),
                file, Bitmap.CompressFormat.PNG)) {
            return null;
        }
        return file.getPath();
    }

    /** 把压缩包里的文件（线路库只有一个）解压为 target。 */
    public void upZipFile(File zipFile, String target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            // Directory entries are skipped; the first file entry is written and the method
            // returns, so any later entries are ignored.
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    if (!FileIOUtils.writeFileFromIS(target, zip)) {
                        throw new IOException("cannot write " + target);
                    }
                    return;
                }
            }
        }
        // Reached only when no file entry was found, including an archive with no entries at all.
        throw new IOException("empty zip " + zipFile);
    }
}
