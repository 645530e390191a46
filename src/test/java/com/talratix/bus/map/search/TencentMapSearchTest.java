/*
 * Runs TencentMapSearch against the ServerRule server for a keyword search, a failing search and a
 * reverse geocode. Each call answers through a callback that stores its result in a field, and the
 * test polls that field with ServerRule.await. The keyword search is expected to return places and
 * stations together, with coordinates in BD-09.
 */
package com.talratix.bus.map.search;

import org.robolectric.RuntimeEnvironment;

import com.talratix.bus.BusApplication;
import com.talratix.bus.ServerRule;
import com.talratix.bus.map.MapCoordinate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class TencentMapSearchTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final TencentMapSearch search = new TencentMapSearch(RuntimeEnvironment.getApplication());
    private List<MapPoi> pois;
    private MapAddress address;
    private String failure;

    /**
     * Shared by both searchPoi tests; onSuccess and onFailure each set their own field, so a test
     * can wait on the outcome it expects.
     */
    private final TencentMapSearch.PoiCallback poiCallback = new TencentMapSearch.PoiCallback() {
        @Override
        public void onSuccess(List<MapPoi> results) {
            pois = results;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    };

    @Test
    public void searchFindsPlaceAndStationInBd09() throws Exception {
        search.searchPoi("烟台大学", poiCallback);
        ServerRule.await(() -> pois != null);
        // The place of data/places.json comes before the station of the same name.
        assertEquals(2, pois.size());
        assertEquals("P01", pois.get(0).getId());
        // For the station result, the address field holds the line name.
        assertEquals("10路", pois.get(1).getAddress());
        // The check is to 1e-5 degrees, about a metre, so the coordinate must already be in BD-09
        // as returned.
        assertEquals(37.4735, pois.get(0).getCoordinate().getLatitude(), 1e-5);
        assertEquals(121.4790, pois.get(0).getCoordinate().getLongitude(), 1e-5);
    }

    @Test
    public void searchReportsServerError() throws Exception {
        // A blank keyword is the input that makes this search report failure.
        search.searchPoi(" ", poiCallback);
        ServerRule.await(() -> failure != null);
        assertEquals("地点搜索失败", failure);
    }

    @Test
    public void reverseGeocodeNamesNearestPlace() throws Exception {
        MapCoordinate point = new MapCoordinate(37.4702, 121.4548);
        search.reverseGeocode(point, new TencentMapSearch.AddressCallback() {
            @Override
            public void onSuccess(MapAddress result) {
                address = result;
            }

            @Override
            public void onFailure(String message) {
                failure = message;
            }
        });
        // Waits on either callback, so the wait ends whichever one answers.
        ServerRule.await(() -> address != null || failure != null);
        assertEquals("市民广场", address.getName());
        assertEquals("山东省烟台市莱山区市民广场附近", address.getAddress());
        // The coordinate is passed back unchanged, not moved to the place that was found.
        assertEquals(point, address.getCoordinate());
        assertEquals("市民广场", address.getNearbyPois().get(0).getName());
    }
}
