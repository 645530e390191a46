// Stand-in for Baidu's location fix (com.baidu.location): a position in degrees. Nothing here makes
// one; the type is only read (FushanStationDBUtil.queryNearbyStations).
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
