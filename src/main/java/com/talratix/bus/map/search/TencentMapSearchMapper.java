/*
 * Static conversions from Tencent search SDK results to MapPoi and MapAddress. Each GCJ-02
 * coordinate is converted to BD-09, and entries without usable coordinates are skipped. The
 * validity checks differ. Keyword results need latitude and longitude both above zero. Nearby POIs
 * must pass MapCoordinateUtils.isValid and also need a non-blank title.
 */
package com.talratix.bus.map.search;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TencentMapSearchMapper {

    private TencentMapSearchMapper() {
    }

    public static List<MapPoi> mapPoiResults(List<SearchResultObject.SearchResultData> data) {
        if (data == null || data.isEmpty()) {
            // This branch returns an immutable empty list; otherwise the result is a mutable
            // ArrayList.
            return Collections.emptyList();
        }
        List<MapPoi> results = new ArrayList<>();
        for (SearchResultObject.SearchResultData item : data) {
            // The positive-only check also drops points on or beyond the equator or prime
            // meridian. For example, latitude 0 or longitude -1 is skipped.
            if (item == null || item.latLng == null
                    || item.latLng.latitude <= 0 || item.latLng.longitude <= 0) {
                continue;
            }
            MapCoordinate bd09 = MapCoordinateUtils.gcj02ToBd09(
                    new MapCoordinate(item.latLng.latitude, item.latLng.longitude)
            );
            results.add(new MapPoi(item.id, item.title, item.address, bd09));
        }
        return results;
    }

    public static MapAddress mapReverseAddress(
            Geo2AddressResultObject.ReverseAddressResult result,
            MapCoordinate bd09Coordinate
    ) {
        if (result == null) {
            return new MapAddress("", "", bd09Coordinate);
        }
        // Name and address both start as the full address text. The name is then replaced by the
        // first POI that has a non-empty title.
        String name = result.address == null ? "" : result.address;
        String address = result.address == null ? "" : result.address;
        if (result.pois != null) {
            for (Poi poi : result.pois) {
                // Unlike mapNearbyPois, a whitespace-only title is accepted as the name here, and
                // this POI doesn't need a coordinate.
                if (poi != null && poi.title != null && poi.title.length() > 0) {
                    name = poi.title;
                    break;
                }
            }
        }
        return new MapAddress(name, address, bd09Coordinate, mapNearbyPois(result.pois));
    }

    public static List<MapPoi> mapNearbyPois(List<Poi> pois) {
        List<MapPoi> results = new ArrayList<>();
        if (pois == null) {
            return results;
        }
        for (Poi poi : pois) {
            if (poi == null || poi.title == null || poi.title.trim().isEmpty() || poi.latLng == null) {
                continue;
            }
            MapCoordinate gcj02 = new MapCoordinate(poi.latLng.latitude, poi.latLng.longitude);
            if (!MapCoordinateUtils.isValid(gcj02)) {
                continue;
            }
            results.add(new MapPoi(
                    poi.id,
                    poi.title,
                    poi.address,
                    MapCoordinateUtils.gcj02ToBd09(gcj02)
            ));
        }
        return results;
    }
}
