// Stand-in for the Tencent location SDK's TencentLocation: one fix (GCJ-02) from the stand-in device.
package com.tencent.map.geolocation;

public final class TencentLocation {
    public static final int ERROR_OK = 0;

    private final double latitude;
    private final double longitude;

    public TencentLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // 设定的位置是精确的：精度 0 米，无方向
    public float getAccuracy() {
        return 0;
    }

    public float getBearing() {
        return 0;
    }
}
