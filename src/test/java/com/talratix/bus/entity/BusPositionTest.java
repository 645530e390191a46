/*
 * Checks that BusPosition converts a WGS-84 longitude and latitude to BD-09 within 0.002 degrees
 * of the expected Yantai offsets.
 */
package com.talratix.bus.entity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BusPositionTest {

    @Test
    public void convertsWgs84ToBd09LongitudeAndLatitude() {
        BusPosition position = new BusPosition();
        position.convertGpsToBd09(121.4f, 37.5f);
        // BD-09 在烟台比 WGS-84 偏东约 0.012°、偏北约 0.006°；GPSX 为经度，GPSY 为纬度
        assertEquals(121.412, position.getGPSX(), 0.002);
        assertEquals(37.506, position.getGPSY(), 0.002);
    }
}
