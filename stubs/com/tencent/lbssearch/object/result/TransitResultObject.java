// Stands in for Tencent LBS search's TransitResultObject: bus plans of walking and bus segments.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 * Segment has no fields here; a route's steps hold Walking for mode WALKING and Transit otherwise.
 */
public class TransitResultObject extends BaseObject {

    public static class Segment {
    }

    public static class Walking extends Segment {
        public List<LatLng> polyline;
        public List<RoutePlanningObject.Step> steps;
    }

    public static class Transit extends Segment {
        public List<Line> lines;
    }

    public static class Station {
        public String title;
        public LatLng latLng;
    }

    public static class Line {
        public String title;
        public int station_count;
        public List<LatLng> polyline;
        public Station geton;
        public Station getoff;
    }

    public static class Route {
        public float distance;
        /** Seconds. */
        public long duration;
        public List<Segment> steps;
    }

    public static class TransitResult {
        public List<Route> routes;
    }

    public TransitResult result;
}
