/*
 * Static helpers that read and write strings in the private shared-preferences file named tianqi.
 */
package com.example.jiaodong.tianqi.classs;

import android.content.Context;

/**
 * 天气模块的偏好设置读写。
 */
public class SPUtils {

    private static final String NAME = "tianqi";

    /**
     * 未保存过时返回 null。
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, but getString sees the new value immediately.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
