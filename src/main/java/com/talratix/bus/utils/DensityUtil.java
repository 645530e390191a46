/*
 * Converts between dp and px using the system display density, and reads the screen width from the
 * given context.
 */
package com.talratix.bus.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp 与 px 换算（按系统屏幕密度）及屏幕宽度。
 */
public class DensityUtil {

    public static int dip2px(int dp) {
        // Adding 0.5 before the int cast rounds the result, for example 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽度（px）。 */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
