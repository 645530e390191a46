/*
 * Checks the walk-to-station screen as it is reached from a station row on BusLineDetailActivity,
 * using the bundled ytcx.db and the routes ServerRule serves. The device position comes from the
 * bus.location system property as "lat,lng" in GCJ-02, converted from BD-09 with
 * MapCoordinateUtils. Tests read back the route steps, markers, polylines and camera, converting
 * marker positions back to BD-09 to compare them with the station. Teardown clears the property,
 * so a test that does not set it has no fix.
 */
package com.talratix.bus;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.db.AssetsDatabaseManager;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavToStationActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void clearLocation() {
        System.clearProperty("bus.location");
    }

    /** Opens the screen as a line's station row does: 南山公园, third stop of 10路 eastwards. */
    private NavToStationActivity open() {
        // The line database is copied out of the assets before the line screen reads it.
        AssetsDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToFilesystem("ytcx.db");
        BusLineDetailActivity line = Robolectric.buildActivity(BusLineDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusLineDetailActivity.class)
                        .putExtra("buslineid", "110").putExtra("stationid", "10001")).setup().get();
        ((ListView) line.findViewById(R.id.busline_detail_listview)).performItemClick(null, 2, 2);
        Intent nav = shadowOf(line).getNextStartedActivity();
        // The station's latitude travels as a double extra, compared here to within 1e-6.
        assertEquals(37.46968, nav.getDoubleExtra("station_lat", 0), 1e-6);
        return Robolectric.buildActivity(NavToStationActivity.class, nav).setup().get();
    }

    @Test
    public void walkingRouteFromMyPositionToStation() throws Exception {
        // The position is given in BD-09 and converted to GCJ-02 before being written to
        // bus.location.
        MapCoordinate me = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.4730, 121.4150));
        System.setProperty("bus.location", me.getLatitude() + "," + me.getLongitude());
        NavToStationActivity activity = open();
        // Route steps arrive from the server, so the test polls until the list fills.
        ServerRule.await(() -> activity.stepAdapter.getData().size() > 0);

        // 我的位置, south along the street, then east to the station, then the station itself.
        assertEquals(4, activity.stepAdapter.getData().size());
        assertEquals("我的位置", activity.stepAdapter.getData().get(0).getInstructions());
        assertTrue(activity.stepAdapter.getData().get(1).getInstructions().startsWith("向南步行"));
        assertTrue(activity.stepAdapter.getData().get(2).getInstructions().startsWith("向东步行"));
        assertEquals("南山公园", activity.stepAdapter.getData().get(3).getInstructions());
        // Two markers, the user and the station, and one polyline for the walk.
        assertEquals(2, activity.mTencentMap.getMarkers().size());
        assertEquals(1, activity.mTencentMap.getPolylines().size());
        // Marker 1 is the station: converted back to BD-09, its longitude is 121.425, the value
        // the station sits at.
        assertEquals(121.425, MapCoordinateUtils.gcj02ToBd09(toCoordinate(activity.mTencentMap.getMarkers().get(1)
                .getPosition())).getLongitude(), 1e-5);

        // Moves the camera away first so the recentring by the right button can be seen.
        activity.mTencentMap.moveCamera(com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
                .newLatLng(new LatLng(37.5, 121.5)));
        activity.findViewById(R.id.navto_right_button).performClick();
        // The camera comes back to the GCJ-02 fix within 1e-5.
        assertEquals(me.getLatitude(), activity.mTencentMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(me.getLongitude(), activity.mTencentMap.getCameraPosition().target.longitude, 1e-5);

        // The left button finishes the screen.
        activity.findViewById(R.id.navto_left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFixLocateMeAsksToWait() throws Exception {
        // No bus.location is set, so there is no fix: the right button toasts a request to wait
        // while locating, and no steps load.
        NavToStationActivity activity = open();
        activity.findViewById(R.id.navto_right_button).performClick();
        assertEquals("正在定位，请稍后...", toast());
        assertEquals(0, activity.stepAdapter.getData().size());
    }

    @Test
    public void atTheStationNoRouteIsFound() throws Exception {
        // Stands on the station's own BD-09 point, 37.46968, 121.425.
        MapCoordinate here = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.46968, 121.425));
        System.setProperty("bus.location", here.getLatitude() + "," + here.getLongitude());
        NavToStationActivity activity = open();
        // With the start on the station the route search toasts "sorry, no result found" and draws
        // no polyline.
        assertEquals("抱歉，未找到结果", toast());
        assertEquals(0, activity.mTencentMap.getPolylines().size());
    }

    /** ToastUtils shows its own view; the text sits in android:id/message. */
    private static String toast() throws InterruptedException {
        // Waits first because the toast can follow a network reply.
        ServerRule.await(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Map positions come as LatLng, while the coordinate converters take MapCoordinate.
     */
    private static MapCoordinate toCoordinate(LatLng latLng) {
        return new MapCoordinate(latLng.latitude, latLng.longitude);
    }
}
