/*
 * Axis-aligned box with mutable package-visible corners, used as a quadtree region.
 */
package com.talratix.bus.entity;

/**
 * 四叉树包围盒：x 为经度，y 为纬度，(x0, y0) 为最小角，(xf, yf) 为最大角。
 */
public class QuadTreeNodeBoundingBox {
    double x0;
    double y0;
    double xf;
    double yf;

    public QuadTreeNodeBoundingBox(double x0, double y0, double xf, double yf) {
        this.x0 = x0;
        this.y0 = y0;
        this.xf = xf;
        this.yf = yf;
    }

    /**
     * Copies the rect's minimum corner into (x0, y0) and its maximum corner into (xf, yf).
     */
    public QuadTreeNodeBoundingBox(MapRect rect) {
        this(rect.minX, rect.minY, rect.maxX, rect.maxY);
    }
}
