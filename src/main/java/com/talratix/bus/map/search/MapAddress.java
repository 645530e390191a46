/*
 * Immutable address value that pairs a display name and address text with a coordinate and a
 * read-only list of nearby points of interest. A null name or address is stored as an empty
 * string.
 */
package com.talratix.bus.map.search;

import com.talratix.bus.map.MapCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapAddress {

    private final String name;
    private final String address;
    private final MapCoordinate coordinate;
    private final List<MapPoi> nearbyPois;

    public MapAddress(String name, String address, MapCoordinate coordinate) {
        this(name, address, coordinate, Collections.emptyList());
    }

    public MapAddress(
            String name,
            String address,
            MapCoordinate coordinate,
            List<MapPoi> nearbyPois
    ) {
        this.name = name == null ? "" : name;
        this.address = address == null ? "" : address;
        this.coordinate = coordinate;
        // The list is copied before it is wrapped, so later changes to the caller's list don't
        // show here. A null list throws a NullPointerException at the copy.
        this.nearbyPois = Collections.unmodifiableList(new ArrayList<>(nearbyPois));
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

    public List<MapPoi> getNearbyPois() {
        return nearbyPois;
    }
}
