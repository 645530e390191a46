/*
 * Immutable result of one location attempt, holding either a coordinate or an error text.
 */
package com.talratix.bus.event;

import com.talratix.bus.map.MapCoordinate;

/**
 * 定位结果：成功时 location 为百度 09 坐标，失败时 errorMessage 非空。
 */
public class UserLocationEvent {

    /**
     * Both fields are final and set only in the constructor; nothing here enforces which one is
     * null, so callers check errorMessage to tell failure from success.
     */
    private final MapCoordinate location;
    private final String errorMessage;

    public UserLocationEvent(MapCoordinate location, String errorMessage) {
        this.location = location;
        this.errorMessage = errorMessage;
    }

    public MapCoordinate getLocation() {
        return location;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
