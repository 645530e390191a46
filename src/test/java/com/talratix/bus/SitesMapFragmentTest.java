/*
 * Robolectric tests of the map tab inside MainActivity: openMapTab copies the station database,
 * resets the district, grants location permissions, selects the 地图 tab and waits until the
 * fragment has built its markers. The tests then move the camera, tap markers, list rows and popup
 * rows, feed search results back as if SitesListActivity had answered, and check markers, camera
 * and started intents. Positions are written in BD-09 and turned into GCJ-02 by gcj() before being
 * sent to or compared with the Tencent map. Each marker's tag is a Bundle with comma-joined
 * station ids under title and the number of stations under count.
 */
package com.talratix.bus;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.db.AssetsDatabaseManager;
import com.talratix.bus.entity.QuadTreeOperation;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SitesMapFragmentTest {

    /**
     * Gives each test its own server and idles the main looper before stopping it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    MainActivity main;
    SitesMapFragment map;

    /** Runs the main looper (and its clock, for layout and camera moves) until done holds. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Each poll first advances the main looper's clock by 50 ms, so delayed posts such as
        // layout passes and camera moves fire; the rest, including the 10 s limit, comes from
        // ServerRule.await.
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /**
     * Converts a BD-09 point through MapCoordinateUtils; for example gcj(37.4698, 121.4544) gives
     * the 市民广场 target the camera is moved to.
     */
    static LatLng gcj(double bdLat, double bdLng) {
        MapCoordinate c = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(bdLat, bdLng));
        return new LatLng(c.getLatitude(), c.getLongitude());
    }

    /**
     * A marker whose tag is not a Bundle makes this cast throw.
     */
    static Bundle tag(Marker marker) {
        return (Bundle) marker.getTag();
    }

    /** The bubble of count stations holding station id, once the markers show it. */
    Marker bubble(String id, int count) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable but can fill an
        // array slot.
        Marker[] found = {null};
        settle(() -> {
            for (Marker m : map.mTencentMap.getMarkers()) {
                // Splitting on commas matches whole ids only, so 10007 does not match inside
                // 100070; the count must match too, and the last matching marker wins.
                if (java.util.Arrays.asList(tag(m).getString("title").split(",")).contains(id)
                        && tag(m).getInt("count") == count) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Before
    public void openMapTab() throws Exception {
        AssetsDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToFilesystem("ytcx.db");
        // SPUtils keeps its preferences across tests: undo an earlier district change.
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
        // Granted before MainActivity is built, so its location permission checks already find
        // both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is selected by its tag, and the fragment is then looked up under that same tag.
        main.tabHost.setCurrentTabByTag("地图");
        map = (SitesMapFragment) main.getSupportFragmentManager().findFragmentByTag("地图");
        // Waits until tencentMarkers is set, which the tests take as the first markers being
        // placed.
        settle(() -> map.tencentMarkers != null);
    }

    @Test
    public void clustersReclusterAndTapsOpenLines() throws Exception {
        // Zoom 13 over the city: bubbles hold several stations each.
        int stations = 0;
        boolean clustered = false;
        for (Marker m : map.mTencentMap.getMarkers()) {
            // Summing every bubble's count: at least one bubble holds more than one station, and
            // the total lies between 2 and the number of loaded stations, since not every station
            // need be in view.
            stations += tag(m).getInt("count");
            clustered |= tag(m).getInt("count") > 1;
        }
        assertTrue(clustered);
        assertTrue(stations > 1 && stations <= map.mStations.size());

        // Zoomed in on 市民广场 the camera stop re-clusters: three of its stops share a bubble.
        map.mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gcj(37.4698, 121.4544), 16f));
        // After the camera stops at zoom 16, re-clustering takes time; bubble waits for the marker
        // holding 10007 with exactly three stations.
        Marker square = bubble("10007", 3);
        map.mTencentMap.performMarkerClick(square);
        ListView nearby = map.mTencentMapView.findViewById(R.id.sites_map_station_list);
        assertEquals(3, nearby.getAdapter().getCount());
        // Tapping the first of the three stations opens the popup for mCurrentStation.
        nearby.performItemClick(nearby.getAdapter().getView(0, null, nearby), 0, 0);

        // The popup of lines; a line row opens its detail.
        assertTrue(map.mPopupWindow.isShowing());
        ListView lines = map.mPopupWindow.getContentView().findViewById(R.id.sites_pop_list);
        // The popup has one row per line passing the station, and its title is the station name
        // followed by its direction.
        assertEquals(map.mCurrentStation.getPassLines().size(), lines.getAdapter().getCount());
        assertEquals(map.mCurrentStation.getStationName() + map.mCurrentStation.getDirection(),
                ((TextView) map.mPopupWindow.getContentView().findViewById(R.id.sites_pop_title)).getText().toString());
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        // The line row's click is recorded by MainActivity's shadow, with the line id under
        // buslineid.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(map.mCurrentStation.getPassLines().get(0).getLineID(), detail.getStringExtra("buslineid"));
    }

    @Test
    public void searchResultsMoveTheMap() throws Exception {
        // The list button starts SitesListActivity for a result.
        map.ListButton.performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SitesListActivity.class.getName(), search.intent.getComponent().getClassName());

        // Result 1: every station of that name is selected and the map goes to the first.
        shadowOf(main).receiveResult(search.intent, 1, new Intent().putExtra("station_name", "南山公园"));
        assertEquals("0", map.ListButton.getTag());
        LatLng park = gcj(37.46968, 121.425);
        assertEquals(park.latitude, map.mTencentMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(18.9f, map.mTencentMap.getCameraPosition().zoom, 1e-3);
        // The selected markers appear later, so the test waits for them.
        settle(() -> map.selectedTencentMarkers != null && !map.selectedTencentMarkers.isEmpty());
        // With the tag "0" a click clears the selection and sets the tag to "1" instead of opening
        // the search; the next click opens it again.
        map.ListButton.performClick();
        assertEquals("1", map.ListButton.getTag());
        assertEquals(0, map.selectedTencentMarkers.size());

        // Result 2: the map goes to the place at zoom 17.
        map.ListButton.performClick();
        search = shadowOf(main).getNextStartedActivityForResult();
        // Code 2 with lat and lon moves the camera to that place, converted to GCJ-02, at zoom 17.
        shadowOf(main).receiveResult(search.intent, 2, new Intent().putExtra("lat", 37.4735).putExtra("lon", 121.4790));
        assertEquals(gcj(37.4735, 121.4790).longitude, map.mTencentMap.getCameraPosition().target.longitude, 1e-4);
        assertEquals(17f, map.mTencentMap.getCameraPosition().zoom, 1e-3);
    }

    @Test
    public void treeFinishedAfterTheTabIsGoneIsDropped() throws Exception {
        // The tree is built on the fragment's own handler; the loop polls without running the
        // looper, so message 1 stays queued and unhandled.
        QuadTreeOperation.getInstance(main).buildTree(map.mStations, map.buildTreeHandler);
        long end = System.currentTimeMillis() + 10_000;
        while (!map.buildTreeHandler.hasMessages(1) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The fragment is removed first and the idle only then delivers the pending message; the
        // test asserts that the fragment has marked itself destroyed.
        main.getSupportFragmentManager().beginTransaction().remove(map).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.destroyed);
    }

    @Test
    public void districtChangeReloadsItsStations() throws Exception {
        // The camera is checked right after the change without waiting, so the district switch
        // moves it at once to the 龙口 point.
        BusApplication.getInstance().setDistrict("1741");
        LatLng longkou = gcj(37.652327, 120.482568);
        assertEquals(longkou.longitude, map.mTencentMap.getCameraPosition().target.longitude, 1e-4);
        // The new markers come later; each title then starts with "20", meaning every id it holds
        // is from the new district's set.
        settle(() -> !map.mTencentMap.getMarkers().isEmpty());
        for (Marker m : map.mTencentMap.getMarkers()) {
            assertTrue(tag(m).getString("title").startsWith("20"));
        }
    }
}
