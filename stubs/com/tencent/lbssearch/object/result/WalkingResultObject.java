// Stands in for Tencent LBS search's WalkingResultObject: walking routes (metres, seconds, GCJ-02).
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class WalkingResultObject extends BaseObject {

    public static class Route {
        public float distance;
        public float duration;
        public List<LatLng> polyline;
        public List<RoutePlanningObject.Step> steps;
    }

    public static class WalkingResult {
        public List<Route> routes;
    }

    public WalkingResult result;
}
