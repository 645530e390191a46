/*
 * Converts one Tencent walking route into a TransferRoute made of WALKING steps with BD-09 points.
 * Each step's points are taken from the route's shared polyline through its polyline_idx indices;
 * a step that yields no points gets the whole polyline. A route with no usable steps but a
 * polyline becomes a single generic step, and a null route yields null.
 */
package com.talratix.bus.map.route;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.lbssearch.object.result.RoutePlanningObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 将腾讯步行路线响应转换为 App 内部 TransferRoute。 */
public final class WalkingRouteMapper {

    private WalkingRouteMapper() {
    }

    public static TransferRoute mapTencent(WalkingResultObject.Route route,
                                           MapCoordinate start,
                                           MapCoordinate end) {
        if (route == null) {
            return null;
        }
        // Distance and duration are rounded; the step list is empty if the route has neither
        // usable steps nor a polyline.
        return new TransferRoute(
                Math.round(route.distance),
                Math.round(route.duration),
                start,
                end,
                mapTencentSteps(route));
    }

    private static List<TransferRoute.Step> mapTencentSteps(WalkingResultObject.Route route) {
        // A null polyline becomes an empty list, so the index checks and fallbacks below need no
        // null tests.
        List<LatLng> polyline = route.polyline == null ? Collections.<LatLng>emptyList()
                : route.polyline;
        List<TransferRoute.Step> result = new ArrayList<>();
        if (route.steps != null) {
            for (RoutePlanningObject.Step step : route.steps) {
                if (step == null) {
                    continue;
                }
                List<MapCoordinate> points = new ArrayList<>();
                if (step.polyline_idx != null && !step.polyline_idx.isEmpty()) {
                    for (Integer index : step.polyline_idx) {
                        // Null or out-of-range indices are skipped: with a polyline of 5 points,
                        // indices [1, 3, 7] give points 1 and 3.
                        if (index != null && index >= 0 && index < polyline.size()) {
                            points.add(toBd09(polyline.get(index)));
                        }
                    }
                }
                // The fallback makes such a step draw the entire route.
                if (points.isEmpty()) {
                    points = toBd09Points(polyline);
                }
                result.add(new TransferRoute.Step(
                        TransferRoute.StepType.WALKING,
                        emptyFallback(step.instruction, "步行"),
                        "",
                        0,
                        firstPoint(points),
                        points));
            }
        }
        // Used only when no step was produced, so a route with just a polyline still has one
        // drawable step.
        if (result.isEmpty() && !polyline.isEmpty()) {
            List<MapCoordinate> points = toBd09Points(polyline);
            result.add(new TransferRoute.Step(
                    TransferRoute.StepType.WALKING,
                    "步行",
                    "",
                    0,
                    firstPoint(points),
                    points));
        }
        return result;
    }

    /**
     * Expects a non-null list; callers pass the normalized polyline, and null points are skipped.
     */
    private static List<MapCoordinate> toBd09Points(List<LatLng> source) {
        List<MapCoordinate> points = new ArrayList<>();
        for (LatLng point : source) {
            if (point != null) {
                points.add(toBd09(point));
            }
        }
        return points;
    }

    private static MapCoordinate toBd09(LatLng gcj02) {
        return MapCoordinateUtils.gcj02ToBd09(new MapCoordinate(gcj02.latitude, gcj02.longitude));
    }

    /**
     * Returns null for an empty list, so a step's marker may be null.
     */
    private static MapCoordinate firstPoint(List<MapCoordinate> points) {
        return points.isEmpty() ? null : points.get(0);
    }

    private static String emptyFallback(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }
}
