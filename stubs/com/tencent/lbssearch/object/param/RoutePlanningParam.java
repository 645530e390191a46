// Stands in for Tencent LBS search's RoutePlanningParam: a route between two GCJ-02 points.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoutePlanningParam {

    public enum TransitPolicy { LEAST_TIME, LEAST_TRANSFER, LEAST_WALKING }

    private final LatLng from;
    private final LatLng to;

    RoutePlanningParam(LatLng from, LatLng to) {
        this.from = from;
        this.to = to;
    }

    /** The web service query, for TencentSearch. */
    public String query() {
        return "from=" + from.latitude + "," + from.longitude + "&to=" + to.latitude + "," + to.longitude;
    }

    static String encode(String name, String value) {
        try {
            return name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
