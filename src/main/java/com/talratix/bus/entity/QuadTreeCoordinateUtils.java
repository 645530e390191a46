/*
 * Package-private helper that turns a BD09 point into GCJ-02 through MapCoordinateUtils, used when
 * stations enter the quadtree.
 */
package com.talratix.bus.entity;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;

final class QuadTreeCoordinateUtils {
    private QuadTreeCoordinateUtils() {
    }

    static MapCoordinate toTencentCenter(MapCoordinate bd09Center) {
        return MapCoordinateUtils.bd09ToGcj02(bd09Center);
    }
}
