/*
 * Immutable latitude/longitude pair with no datum of its own, which is why conversions in
 * MapCoordinateUtils return new instances instead of changing one.
 */
package com.talratix.bus.map;

import java.io.Serializable;

/**
 * 一个经纬度坐标点；坐标系由使用方约定（百度 09、GCJ-02 或 WGS-84）。
 */
public final class MapCoordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    /**
     * Latitude comes first in the constructor; mixing up the two arguments silently swaps axes,
     * because no range is checked here.
     */
    public MapCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Writes latitude first: (39.9, 116.4) gives "39.9,116.4".
        return latitude + "," + longitude;
    }
}
