// Stands in for Tencent LBS search's Geo2AddressParam: reverse geocoding of a GCJ-02 point.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Geo2AddressParam {
    private final LatLng location;
    private boolean poi;

    public Geo2AddressParam(LatLng location) {
        this.location = location;
    }

    /** Asks for the places around the point as well. */
    public Geo2AddressParam getPoi(boolean poi) {
        this.poi = poi;
        return this;
    }

    /** The web service query, for TencentSearch. */
    public String query() {
        return "location=" + location.latitude + "," + location.longitude + "&get_poi=" + (poi ? 1 : 0);
    }
}
