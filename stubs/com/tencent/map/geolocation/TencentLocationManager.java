// Stand-in for the Tencent location SDK's TencentLocationManager (a device). It reports the position
// in the system property bus.location = "lat,lng" (GCJ-02) on the main looper right after the request
// and then every request interval while the listener is registered; without the property (or with a
// value it cannot read) each report is ERROR_NO_FIX with a reason.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static final int ERROR_NO_FIX = 404;

    private static TencentLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> reports = new HashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    // 只提供 GCJ-02
    public void setCoordinateType(int type) {
    }

    public synchronized void requestLocationUpdates(final TencentLocationRequest request,
                                                    final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                report(listener);
                if (request.interval > 0) {
                    handler.postDelayed(this, request.interval);
                }
            }
        };
        reports.put(listener, report);
        handler.post(report);
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Runnable report = reports.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    private static void report(TencentLocationListener listener) {
        TencentLocation fix = null;
        String value = System.getProperty("bus.location");
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length == 2) {
            try {
                fix = new TencentLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (fix != null) {
            listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
        } else {
            listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix");
        }
    }
}
