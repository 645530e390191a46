/*
 * Reads and writes image files by name inside the temp image directory from BusApplication; every
 * method joins the name to that directory.
 */
package com.talratix.bus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talratix.bus.BusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存文件，存于 BusApplication.getTmpImagePath()（与 ImageService.changeToLocalName 同一目录）。
 */
public class FileUtil {

    public static String getStorageDirectory() {
        return BusApplication.getTmpImagePath();
    }

    public static boolean isFileExists(String fileName) {
        return new File(getStorageDirectory(), fileName).exists();
    }

    public static long getFileSize(String fileName) {
        // A missing file gives 0, as File.length does.
        return new File(getStorageDirectory(), fileName).length();
    }

    public static Bitmap getBitmap(String fileName) {
        // Returns null when the file is absent or cannot be decoded.
        return BitmapFactory.decodeFile(new File(getStorageDirectory(), fileName).getPath());
    }

    public static void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
        // Overwrites any file with that name. try-with-resources closes the stream even when
        // compress fails, and errors opening the file surface as IOException.
        try (FileOutputStream out = new FileOutputStream(new File(getStorageDirectory(), fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
