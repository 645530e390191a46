/*
 * Checks whether system location is switched on, and opens the system location settings page.
 */
package com.talratix.bus.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 系统定位服务的开关。
 */
public class LocationUtils {

    /** GPS 或网络定位任一开启即为可用。 */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager yields false instead of a crash.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** 从当前页面打开系统的定位设置。 */
    public static void openGpsSettings() {
        // Started through ActivityUtils, so the caller does not need to supply a Context.
        ActivityUtils.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
