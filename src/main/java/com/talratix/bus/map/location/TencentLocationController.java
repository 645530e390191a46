/*
 * Wraps the Tencent location SDK so callers receive each fix in both GCJ-02 and BD-09. start()
 * registers this object for periodic updates once, and stop() unregisters it. onLocationChanged
 * converts each successful GCJ-02 fix and passes both points plus the raw location to the
 * Listener; failed fixes go to onError instead.
 */
package com.talratix.bus.map.location;

import android.content.Context;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯定位封装；回调同时输出百度 09 与 GCJ-02 坐标。
 */
public final class TencentLocationController implements TencentLocationListener {

    public interface Listener {
        void onLocation(MapCoordinate bd09Point, MapCoordinate gcj02Point,
                        TencentLocation location);

        void onError(int errorCode, String reason);
    }

    private final Context context;
    private final Listener listener;
    private TencentLocationManager manager;

    public TencentLocationController(Context context, Listener listener) {
        // Stores the application context rather than the given one, so the location manager is
        // obtained from the app-wide context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        // A non-null manager means updates are already running, so a repeated start() does not
        // register a second request.
        if (manager != null) {
            return;
        }
        manager = TencentLocationManager.getInstance(context);
        // Requests GCJ-02 output, which onLocationChanged relies on when it treats latitude and
        // longitude as GCJ-02 before converting to BD-09.
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        // Asks for an update every 1000 ms at geo level, allowing both GPS and cached fixes.
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(1000L)
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO)
                .setAllowGPS(true)
                .setAllowCache(true);
        manager.requestLocationUpdates(request, this);
    }

    public void stop() {
        if (manager != null) {
            manager.removeUpdates(this);
            // Clearing the manager lets a later start() register again.
            manager = null;
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // A null location is reported as an error even when the code is ERROR_OK, so onLocation
        // always gets a non-null location.
        if (error != TencentLocation.ERROR_OK || location == null) {
            if (listener != null) {
                listener.onError(error, reason);
            }
            return;
        }
        MapCoordinate gcj02 = new MapCoordinate(location.getLatitude(), location.getLongitude());
        MapCoordinate bd09 = MapCoordinateUtils.gcj02ToBd09(gcj02);
        if (listener != null) {
            listener.onLocation(bd09, gcj02, location);
        }
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onStatusUpdate(String name, int status, String reason) {
    }
}
