/*
 * Turns a Tencent transit search response into TransferRoute objects whose coordinates are all
 * BD-09. map walks the routes and calls mapSteps, which makes one WALKING step per walking segment
 * and one TRANSIT step per line of a transit segment. Helpers convert GCJ-02 polylines point by
 * point and fill default text where titles or instructions are blank. Routes that yield no steps
 * are dropped.
 */
package com.talratix.bus.map.route;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.lbssearch.object.result.RoutePlanningObject;
import com.tencent.lbssearch.object.result.TransitResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 将腾讯公交路线响应转换为 App 模型，坐标统一转换到百度 09。
 */
public final class TencentTransferRouteMapper {

    private TencentTransferRouteMapper() {
    }

    public static List<TransferRoute> map(TransitResultObject result,
                                          MapCoordinate start,
                                          MapCoordinate end) {
        // A missing response, result or route list yields an empty immutable list, which the
        // planner treats as no result.
        if (result == null || result.result == null || result.result.routes == null) {
            return Collections.emptyList();
        }
        List<TransferRoute> routes = new ArrayList<>();
        for (TransitResultObject.Route source : result.result.routes) {
            if (source == null) {
                continue;
            }
            // Only routes that produced at least one step are kept.
            List<TransferRoute.Step> steps = mapSteps(source.steps);
            if (!steps.isEmpty()) {
                // Distance is rounded and duration clamped by safeDuration; start and end are
                // passed through unchanged.
                routes.add(new TransferRoute(
                        Math.round(source.distance),
                        safeDuration(source.duration),
                        start,
                        end,
                        steps));
            }
        }
        return routes;
    }

    /**
     * Clamps a long second count into int range: -5 becomes 0, 3,000,000,000 becomes
     * Integer.MAX_VALUE, and in-range values pass through.
     */
    private static int safeDuration(long seconds) {
        if (seconds > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.max(0L, seconds);
    }

    private static List<TransferRoute.Step> mapSteps(List<TransitResultObject.Segment> segments) {
        List<TransferRoute.Step> steps = new ArrayList<>();
        if (segments == null) {
            return steps;
        }
        // Segments of any other type are skipped, and so are null segments, since they fail both
        // instanceof checks.
        for (TransitResultObject.Segment segment : segments) {
            if (segment instanceof TransitResultObject.Walking) {
                TransitResultObject.Walking walking = (TransitResultObject.Walking) segment;
                String instruction = joinWalkingInstructions(walking.steps);
                List<MapCoordinate> points = toBd09Points(walking.polyline);
                // A walking step has an empty line title, zero stations, and the first polyline
                // point, or null if there is none, as its marker.
                steps.add(new TransferRoute.Step(
                        TransferRoute.StepType.WALKING,
                        instruction,
                        "",
                        0,
                        firstPoint(points),
                        points));
            } else if (segment instanceof TransitResultObject.Transit) {
                appendTransitSteps(steps, (TransitResultObject.Transit) segment);
            }
        }
        return steps;
    }

    private static void appendTransitSteps(List<TransferRoute.Step> steps,
                                           TransitResultObject.Transit transit) {
        // A transit segment without lines adds no steps.
        if (transit.lines == null) {
            return;
        }
        for (TransitResultObject.Line line : transit.lines) {
            if (line == null) {
                continue;
            }
            List<MapCoordinate> points = toBd09Points(line.polyline);
            // The marker prefers the boarding stop position, converted to BD-09, and falls back to
            // the first point of the line's polyline.
            MapCoordinate marker = line.geton != null && line.geton.latLng != null
                    ? toBd09(line.geton.latLng) : firstPoint(points);
            steps.add(new TransferRoute.Step(
                    TransferRoute.StepType.TRANSIT,
                    transitInstructions(line),
                    line.title,
                    line.station_count,
                    marker,
                    points));
        }
    }

    /**
     * Joins non-empty instruction texts with a full-width semicolon, so steps "A", null, "B" give
     * "A；B"; with no usable text, the fixed walking label is returned.
     */
    private static String joinWalkingInstructions(List<RoutePlanningObject.Step> steps) {
        if (steps == null || steps.isEmpty()) {
            return "步行";
        }
        StringBuilder builder = new StringBuilder();
        for (RoutePlanningObject.Step step : steps) {
            if (step == null || step.instruction == null || step.instruction.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('；');
            }
            builder.append(step.instruction);
        }
        return builder.length() == 0 ? "步行" : builder.toString();
    }

    /**
     * Builds a sentence of the form "board at X, take Y, get off at Z", substituting fixed labels
     * for any missing line title or stop title.
     */
    private static String transitInstructions(TransitResultObject.Line line) {
        String title = emptyFallback(line.title, "公交线路");
        String getOnStation = line.geton != null
                ? emptyFallback(line.geton.title, "上车站") : "上车站";
        String getOffStation = line.getoff != null
                ? emptyFallback(line.getoff.title, "下车站") : "下车站";
        return "在" + getOnStation + "乘坐" + title + "，在" + getOffStation + "下车";
    }

    private static String emptyFallback(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }

    /**
     * Null points are dropped, and a null list gives an empty list.
     */
    private static List<MapCoordinate> toBd09Points(List<LatLng> source) {
        List<MapCoordinate> points = new ArrayList<>();
        if (source == null) {
            return points;
        }
        for (LatLng point : source) {
            if (point != null) {
                points.add(toBd09(point));
            }
        }
        return points;
    }

    private static MapCoordinate toBd09(LatLng latLng) {
        return MapCoordinateUtils.gcj02ToBd09(new MapCoordinate(latLng.latitude, latLng.longitude));
    }

    /**
     * Returns null for an empty list, so step markers may be null.
     */
    private static MapCoordinate firstPoint(List<MapCoordinate> points) {
        return points.isEmpty() ? null : points.get(0);
    }
}
