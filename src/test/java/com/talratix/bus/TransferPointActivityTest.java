/*
 * Tests the point picker. On opening, the map centre is reverse-geocoded and listed first and
 * checked, followed by nearby places. Typed text searches after a short delay. A failed request
 * shows a retry status. Dragging the map clears the query and reloads around the new centre.
 * Confirming returns the chosen place. A second test opens the picker with a preset place, then
 * locates the user after permission, using a fixed position taken from the system property
 * "bus.location".
 */
package com.talratix.bus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferPointActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void noFix() {
        // The fixed location is cleared so later tests do not see it.
        System.clearProperty("bus.location");
    }

    /** Waits until list row position shows name and returns the row. */
    static View row(Activity a, int position, String name) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.transfer_point_places);
        ServerRule.await(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h != null && name.equals(((TextView) h.itemView.findViewById(R.id.transfer_point_place_name)).getText().toString());
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean checked(View row) {
        return row.findViewById(R.id.transfer_point_place_checked).getVisibility() == View.VISIBLE;
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.transfer_point_search)).setText(text);
        // Moves the main looper's clock 350 ms forward, so a search posted with a shorter delay
        // after the text change runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.transfer_point_status)).getText().toString();
    }

    @Test
    public void nearbySearchRetryDragAndConfirm() throws Exception {
        TransferPointActivity a = Robolectric.buildActivity(TransferPointActivity.class).setup().get();
        View commit = a.findViewById(R.id.transfer_point_commit);
        // 地图中心（默认中心）逆地理编码：中心条目在前并选中，其后是附近地点
        assertTrue(checked(row(a, 0, "山东省烟台市莱山区市民广场附近")));
        assertFalse(checked(row(a, 1, "市民广场")));
        // Confirm is enabled only while some row is checked. Search results start with none
        // checked, so it turns off after typing.
        assertTrue(commit.isEnabled());

        type(a, "烟台大学");
        assertFalse(checked(row(a, 0, "烟台大学")));
        assertFalse(commit.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.transfer_point_clear).getVisibility());
        a.findViewById(R.id.transfer_point_clear).performClick();
        // Clearing shows the loading text at once. The centre list comes back only after the same
        // 350 ms delay.
        assertEquals(a.getString(R.string.transfer_point_loading), status(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        row(a, 0, "山东省烟台市莱山区市民广场附近");

        // 服务不通时显示重试，点重试再搜
        server.server().stop();
        type(a, "滨海公园");
        ServerRule.await(() -> a.getString(R.string.transfer_point_retry).equals(status(a)));
        BusServer again = BusServer.start(0);
        try {
            // A fresh server is started and requests are redirected to its base URL through the
            // interceptor's property, so that the retry click reaches it.
            System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, again.baseUrl());
            a.findViewById(R.id.transfer_point_status).performClick();
            row(a, 0, "滨海公园");

            // 拖动地图：清空输入，松手后以新中心重新加载
            ViewGroup map = (ViewGroup) ((ViewGroup) a.findViewById(R.id.transfer_point_maplayout)).getChildAt(0);
            long t = SystemClock.uptimeMillis();
            // The press starts at (100, 100) and moves 60 px down. The query is already empty
            // during the move, and reloading happens only after the finger lifts.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 160, 0));
            assertEquals("", ((EditText) a.findViewById(R.id.transfer_point_search)).getText().toString());
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 160, 0));
            assertTrue(checked(row(a, 0, "山东省烟台市莱山区市民广场附近")));

            // 选一行再确定：返回名称、地址和坐标
            View place = row(a, 1, "市民广场");
            // Tapping a row moves the check mark to it from the centre entry.
            place.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(checked(row(a, 1, "市民广场")));
            assertFalse(checked(row(a, 0, "山东省烟台市莱山区市民广场附近")));
            commit.performClick();
        } finally {
            // The second server is stopped in finally, so a failed assertion does not leave it
            // running.
            again.stop();
        }
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("市民广场", result.getStringExtra("name"));
        // For this place the address returned is its line list, "10路;17路".
        assertEquals("10路;17路", result.getStringExtra("address"));
        assertEquals(37.4698, result.getDoubleExtra("lat_point", 0), 1e-3);
        assertEquals(121.4544, result.getDoubleExtra("lon_point", 0), 1e-3);
    }

    @Test
    public void presetPlaceThenLocateAfterPermission() throws Exception {
        // The fixed location is written in GCJ-02. The application converts it back, so the
        // current latitude later matches the BD-09 value 37.4735 within 1e-5.
        MapCoordinate gcj = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.4735, 121.4790));
        System.setProperty("bus.location", gcj.getLatitude() + "," + gcj.getLongitude());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferPointActivity.class)
                .putExtra("name", "汽车东站").putExtra("address", "10路").putExtra("lat", 37.4698).putExtra("lon", 121.4100);
        TransferPointActivity a = Robolectric.buildActivity(TransferPointActivity.class, intent).setup().get();
        // 预设地点排在最前并选中，不显示中心条目
        assertTrue(checked(row(a, 0, "汽车东站")));
        // A nearby place with the same name follows unchecked, so the preset is an extra first
        // entry rather than a selection inside the list.
        assertFalse(checked(row(a, 1, "汽车东站")));

        View locate = a.findViewById(R.id.transfer_point_locate);
        locate.performClick();
        // Locating asks for permission with request code 100.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // With both permissions denied, only the denied toast appears.
        a.onRequestPermissionsResult(100, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.transfer_point_location_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once fine location is granted, the list reloads around the fixed location and the locate
        // button is enabled again.
        a.onRequestPermissionsResult(100, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(checked(row(a, 0, "山东省烟台市莱山区烟台大学附近")));
        assertTrue(locate.isEnabled());
        assertEquals(37.4735, BusApplication.getInstance().getCurrentLatLng().getLatitude(), 1e-5);
    }
}
