/*
 * Maps a map zoom level to the kind of station markers a bus line map should draw.
 */
package com.talratix.bus.map;

/**
 * 线路地图按缩放级别选择站点图层：远看只画站点图标，拉近显示站序，再拉近显示站名。
 */
public final class BusLineMapDisplayPolicy {

    public enum StationLayer {ICON_ONLY, NUMBERED, LABELED}

    // 整条线路（13 级）只画图标；选中站点时（14.3 级）显示站序
    private static final float NUMBERED_ZOOM = 14f;
    /**
     * Thresholds are inclusive: zoom 16.0 already shows names, and 15.99 shows numbers.
     */
    private static final float LABELED_ZOOM = 16f;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private BusLineMapDisplayPolicy() {
    }

    /**
     * Checks the highest threshold first. Zoom 13 gives ICON_ONLY, 14.3 gives NUMBERED, and 17
     * gives LABELED; any zoom below 14 falls through to ICON_ONLY.
     */
    public static StationLayer layerForZoom(float zoom) {
        if (zoom >= LABELED_ZOOM) {
            return StationLayer.LABELED;
        }
        if (zoom >= NUMBERED_ZOOM) {
            return StationLayer.NUMBERED;
        }
        return StationLayer.ICON_ONLY;
    }
}
