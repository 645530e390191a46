/*
 * Robolectric tests for the nearby-stations map screen, covering the stations and Tencent map
 * markers around a location injected through the "bus.location" system property, the marker pop-up
 * listing the lines that pass a station, and the no-permission panel. They also cover the
 * permission dialog, which depends on the time stored under "lasttime" in the "permission"
 * preferences. Each test builds the activity through open, which first copies the bundled database
 * and can grant both location permissions. clearLocation runs after every test and removes the
 * property.
 */
package com.talratix.bus;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.db.AssetsDatabaseManager;
import com.talratix.bus.entity.Station;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.widget.MyAlertDialog;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyMap2ActivityTest {

    @After
    public void clearLocation() {
        // Without this the location set by one test would stay in the JVM's system properties for
        // the next test.
        System.clearProperty("bus.location");
    }

    /** As JumpUtils opens it for "fujinzhandian". */
    static NearbyMap2Activity open(boolean granted) {
        // The ytcx.db asset is copied to the filesystem before the activity is built, so it
        // already exists when setup() runs.
        AssetsDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToFilesystem("ytcx.db");
        // Only when granted is true are both location permissions granted; with false the activity
        // takes the path the last two tests check.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // setup() drives create, start, resume and visible, so the views and map fields are ready
        // when the activity is returned.
        return Robolectric.buildActivity(NearbyMap2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearbyMap2Activity.class)).setup().get();
    }

    @Test
    public void stationsNearMeAndTheirLines() throws Exception {
        // The position is written in BD-09 and converted to GCJ-02 before it is injected, and the
        // application's current latitude is later expected to read 37.4698 again within 1e-5.
        MapCoordinate me = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.4698, 121.4544));
        // The property holds "latitude,longitude" as one comma-separated string.
        System.setProperty("bus.location", me.getLatitude() + "," + me.getLongitude());
        NearbyMap2Activity a = open(true);
        // Markers appear later than setup, so this polls through SitesMapFragmentTest.settle until
        // at least one exists.
        SitesMapFragmentTest.settle(() -> !a.tencentMarkers.isEmpty());

        assertEquals(37.4698, BusApplication.getInstance().getCurrentLatLng().getLatitude(), 1e-5);
        // Counts the stations that have passing lines, because one marker is expected per such
        // station; every station must also lie within a distance of 1000.
        int withLines = 0;
        for (Station s : a.mStations) {
            withLines += s.getPassLines().isEmpty() ? 0 : 1;
            assertTrue(s.getDistance() <= 1000);
        }
        assertEquals(withLines, a.tencentMarkers.size());
        Station nearest = a.mStations.get(0);
        assertEquals("市民广场", nearest.getStationName());

        // Keeps the marker tagged Integer 0, the tag that brings up the first listed station in
        // the pop-up; marker stays null if no tag matches.
        Marker marker = null;
        for (Marker m : a.tencentMarkers) {
            marker = Integer.valueOf(0).equals(m.getTag()) ? m : marker;
        }
        a.mTencentMap.performMarkerClick(marker);
        assertEquals("市民广场" + nearest.getDirection(),
                ((TextView) a.mTencentMapView.findViewById(R.id.nearbymap_pop_title)).getText().toString());
        RecyclerView lines = a.mTencentMapView.findViewById(R.id.nearbymap_pop_recycler);
        assertEquals(nearest.getPassLines().size(), lines.getAdapter().getItemCount());
        // The RecyclerView creates no item views until it is measured and laid out, so without the
        // exact 600 by 600 pass findViewHolderForAdapterPosition(0) would return null.
        lines.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 600, 600);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The line row starts BusLineDetailActivity with that line's ID under the "buslineid"
        // extra.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(nearest.getPassLines().get(0).getLineID(), detail.getStringExtra("buslineid"));

        // The left header button must finish the activity.
        a.findViewById(R.id.nearbymap2_left_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutPermissionPanelAndDialogEvery48Hours() {
        // Asked an hour ago (MainActivity's pop-up shares the time): only the panel shows.
        SPUtils.getInstance("permission").put("lasttime",
                LocalDateTime.now().minusHours(1).toString("yyyy-MM-dd HH:mm:ss"));
        // With the stored time only one hour old, opening without permission shows the panel and
        // no dialog.
        NearbyMap2Activity a = open(false);
        assertEquals(View.VISIBLE, a.noPermissionLayout.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // 去开启 always asks; 取消 leaves the panel.
        a.retryView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be a MyAlertDialog and must already be showing.
        assertTrue(dialog instanceof MyAlertDialog && dialog.isShowing());
        dialog.findViewById(R.id.alert_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, a.noPermissionLayout.getVisibility());
    }

    @Test
    public void dialogShownStartsThe48Hours() {
        // With no stored time, the first opening shows the dialog immediately.
        SPUtils.getInstance("permission").remove("lasttime");
        open(false);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof MyAlertDialog && first.isShowing());
        first.findViewById(R.id.alert_left).performClick();

        // Opened again soon after: the panel alone.
        open(false);
        // The first dialog is still the latest one, so the second opening showed none; showing the
        // first one must therefore have stored the time.
        assertEquals(first, ShadowDialog.getLatestDialog());
    }
}
