// Stand-in for the Tencent map SDK's LatLng (GCJ-02 point): latitude/longitude fields and getters.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
