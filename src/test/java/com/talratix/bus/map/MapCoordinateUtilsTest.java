/*
 * Checks MapCoordinateUtils conversions between WGS-84, GCJ-02 and BD-09 near Yantai, and its
 * distance function. Conversions are verified by round trips measured with distanceMeters, so the
 * distance checks in the last test underlie the others.
 */
package com.talratix.bus.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapCoordinateUtilsTest {

    private static final MapCoordinate YANTAI = new MapCoordinate(37.47, 121.45);

    @Test
    public void bd09AndGcj02RoundTripWithinAMetre() {
        MapCoordinate bd = MapCoordinateUtils.gcj02ToBd09(YANTAI);
        // 百度偏移在烟台约一公里
        double shift = MapCoordinateUtils.distanceMeters(YANTAI, bd);
        assertTrue(shift > 500 && shift < 1500);
        // Converting back must land within 1 m, so the inverse is checked as well as the size of
        // the offset.
        assertTrue(MapCoordinateUtils.distanceMeters(YANTAI, MapCoordinateUtils.bd09ToGcj02(bd)) < 1);
        MapCoordinate gcj = MapCoordinateUtils.bd09ToGcj02(YANTAI);
        assertTrue(MapCoordinateUtils.distanceMeters(YANTAI, MapCoordinateUtils.gcj02ToBd09(gcj)) < 1);
    }

    @Test
    public void wgs84ToBd09GoesThroughGcj02() {
        MapCoordinate gcj = MapCoordinateUtils.wgs84ToGcj02(YANTAI);
        double shift = MapCoordinateUtils.distanceMeters(YANTAI, gcj);
        assertTrue(shift > 100 && shift < 1000);
        MapCoordinate back = MapCoordinateUtils.bd09ToGcj02(MapCoordinateUtils.wgs84ToBd09(YANTAI));
        assertTrue(MapCoordinateUtils.distanceMeters(gcj, back) < 1);
        // 国外坐标不加偏移
        MapCoordinate paris = new MapCoordinate(48.85, 2.35);
        // Delta 0 demands that a point abroad comes back exactly unchanged.
        assertEquals(0, MapCoordinateUtils.distanceMeters(paris, MapCoordinateUtils.wgs84ToGcj02(paris)), 0);
    }

    /**
     * 6371000 × π / 180 ≈ 111195 m per degree of latitude, and at 37.47° one degree of longitude
     * is that times cos 37.47° ≈ 0.7935, about 88234 m.
     */
    @Test
    public void distanceMetersIsGreatCircle() {
        // 纬度一度约 111.2 千米
        assertEquals(111195, MapCoordinateUtils.distanceMeters(YANTAI, new MapCoordinate(38.47, 121.45)), 20);
        // 同纬度经度一度按 cos(纬度) 缩短
        assertEquals(88234, MapCoordinateUtils.distanceMeters(YANTAI, new MapCoordinate(37.47, 122.45)), 100);
    }
}
