/*
 * Immutable point of interest holding an id, name, address and coordinate. Null id, name or
 * address is stored as an empty string, so those getters never return null, while the coordinate
 * is kept exactly as given.
 */
package com.talratix.bus.map.search;

import com.talratix.bus.map.MapCoordinate;

public final class MapPoi {

    private final String id;
    private final String name;
    private final String address;
    private final MapCoordinate coordinate;

    public MapPoi(String id, String name, String address, MapCoordinate coordinate) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.address = address == null ? "" : address;
        this.coordinate = coordinate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public MapCoordinate getCoordinate() {
        return coordinate;
    }
}
