package com.talratix.bus;

import android.content.Intent;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class NavToStationActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void clearLocation() {
        System.clearProperty("bus.location");
    }

    /** Opens the screen for 南山公园 (BD-09 37.46968, 121.425) as a station row of a line does. */
    private NavToStationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavToStationActivity.class)
                .putExtra("station_id", "10003").putExtra("station_name", "南山公园")
                .putExtra("station_lat", 37.46968).putExtra("station_lng", 121.425);
        return Robolectric.buildActivity(NavToStationActivity.class, intent).setup().get();
    }

    @Test
    public void walkingRouteFromMyPositionToStation() throws Exception {
        MapCoordinate me = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.4730, 121.4150));
        System.setProperty("bus.location", me.getLatitude() + "," + me.getLongitude());
        NavToStationActivity activity = open();
        ServerRule.await(() -> activity.stepAdapter.getData().size() > 0);

        // 我的位置, south along the street, then east to the station, then the station itself.
        assertEquals(4, activity.stepAdapter.getData().size());
        assertEquals("我的位置", activity.stepAdapter.getData().get(0).getInstructions());
        assertTrue(activity.stepAdapter.getData().get(1).getInstructions().startsWith("向南步行"));
        assertTrue(activity.stepAdapter.getData().get(2).getInstructions().startsWith("向东步行"));
        assertEquals("南山公园", activity.stepAdapter.getData().get(3).getInstructions());
        assertEquals(2, activity.mTencentMap.getMarkers().size());
        assertEquals(1, activity.mTencentMap.getPolylines().size());
        assertEquals(121.425, MapCoordinateUtils.gcj02ToBd09(toCoordinate(activity.mTencentMap.getMarkers().get(1)
                .getPosition())).getLongitude(), 1e-5);

        activity.mTencentMap.moveCamera(com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
                .newLatLng(new LatLng(37.5, 121.5)));
        activity.findViewById(R.id.navto_right_button).performClick();
        assertEquals(me.getLatitude(), activity.mTencentMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(me.getLongitude(), activity.mTencentMap.getCameraPosition().target.longitude, 1e-5);

        activity.findViewById(R.id.navto_left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFixLocateMeAsksToWait() throws Exception {
        NavToStationActivity activity = open();
        activity.findViewById(R.id.navto_right_button).performClick();
        ServerRule.await(() -> ShadowToast.getLatestToast() != null);
        // ToastUtils shows its own view; the text sits in android:id/message.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("正在定位，请稍后...", toast.getText().toString());
        assertEquals(0, activity.stepAdapter.getData().size());
    }

    private static MapCoordinate toCoordinate(LatLng latLng) {
        return new MapCoordinate(latLng.latitude, latLng.longitude);
    }
}
