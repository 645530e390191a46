/*
 * Serializable route model: a TransferRoute holds total distance, duration, start, end and an
 * ordered list of Steps. Each Step is a walking or transit leg with instruction text, line title,
 * station count, marker point and polyline. Constructors copy incoming lists into their own
 * ArrayLists, and getters return read-only views, so the stored lists cannot be changed through
 * this API.
 */
package com.talratix.bus.map.route;

import com.talratix.bus.map.MapCoordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单条路线方案，由若干步行或公交步骤组成。
 */
public final class TransferRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum StepType { WALKING, TRANSIT }

    /**
     * One leg of a route, built by the mappers with BD-09 points.
     */
    public static final class Step implements Serializable {
        private static final long serialVersionUID = 1L;
        private final StepType type;
        private final String instructions;
        private final String lineTitle;
        private final int stationCount;
        private final MapCoordinate markerPoint;
        private final ArrayList<MapCoordinate> points;

        public Step(StepType type,
                    String instructions,
                    String lineTitle,
                    int stationCount,
                    MapCoordinate markerPoint,
                    List<MapCoordinate> points) {
            this.type = type;
            // Null texts become empty strings, so getInstructions and getLineTitle never return
            // null.
            this.instructions = instructions == null ? "" : instructions;
            this.lineTitle = lineTitle == null ? "" : lineTitle;
            this.stationCount = stationCount;
            // May be null; the mappers pass null when a leg has no polyline points.
            this.markerPoint = markerPoint;
            // A null list is stored as empty; otherwise the elements are copied into a new list,
            // so later changes to the caller's list are not seen.
            this.points = new ArrayList<>(points == null ? Collections.emptyList() : points);
        }

        public StepType getType() { return type; }
        public String getInstructions() { return instructions; }
        public String getLineTitle() { return lineTitle; }
        public int getStationCount() { return stationCount; }
        public MapCoordinate getMarkerPoint() { return markerPoint; }
        /**
         * The view is read-only, but the MapCoordinate elements are the same objects held by the
         * step.
         */
        public List<MapCoordinate> getPoints() { return Collections.unmodifiableList(points); }
    }

    private final int distanceMeters;
    private final int durationSeconds;
    private final MapCoordinate start;
    private final MapCoordinate end;
    private final ArrayList<Step> steps;

    public TransferRoute(int distanceMeters,
                         int durationSeconds,
                         MapCoordinate start,
                         MapCoordinate end,
                         List<Step> steps) {
        this.distanceMeters = distanceMeters;
        this.durationSeconds = durationSeconds;
        this.start = start;
        this.end = end;
        // Same null-to-empty copy as in Step, so getSteps never returns null.
        this.steps = new ArrayList<>(steps == null ? Collections.emptyList() : steps);
    }

    public int getDistanceMeters() { return distanceMeters; }
    public int getDurationSeconds() { return durationSeconds; }
    public MapCoordinate getStart() { return start; }
    public MapCoordinate getEnd() { return end; }
    public List<Step> getSteps() { return Collections.unmodifiableList(steps); }
}
