/*
 * Mutable rectangle with public bounds; the constructor does not check that each minimum is below
 * its maximum.
 */
package com.talratix.bus.entity;

/**
 * 地图上的矩形范围，X 为经度，Y 为纬度。
 */
public class MapRect {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public MapRect(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
