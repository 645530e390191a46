/*
 * Tests BusLineDetailActivity against ServerRule's local server and a fresh copy of the bundled
 * ytcx.db, opening it with buslineid and stationid extras. setUp copies the database before any
 * activity opens, so each test reads the same rows, and pins BusServer.clock to 08:00 so the
 * server reports buses in service. tearDown clears the clock and closes the DBHelper singleton if
 * one was created. The tests check the header texts, station rows, changing direction, saving and
 * unsaving, the timed live-bus refresh, error toasts and the map screen reached through the map
 * button.
 */
package com.talratix.bus;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talratix.bus.db.CollectionBusLineDataManager;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.BusLineDetail;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalTime;

import backend.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Line detail (as NearbyFragment, NearbyMap2Activity and SitesMapFragment open it) and its map. */
@RunWith(RobolectricTestRunner.class)
public class BusLineDetailActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // REPLACE_EXISTING overwrites the previous test's copy, so lines saved or rows written
        // there do not carry over.
        File db = app.getDatabasePath("ytcx.db");
        db.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/ytcx.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A fixed server-side time keeps bus positions independent of when the tests run.
        BusServer.clock = LocalTime.of(8, 0);
    }

    @After
    public void tearDown() {
        BusServer.clock = null;
        // The singleton is static and outlives a single test; it is closed only if some code
        // created it.
        if (DBHelper.mInstance != null) {
            DBHelper.mInstance.closeDB();
        }
    }

    private ActivityController<BusLineDetailActivity> open(String lineId, String stationId) {
        Intent intent = new Intent(app, BusLineDetailActivity.class)
                .putExtra("buslineid", lineId).putExtra("stationid", stationId);
        return Robolectric.buildActivity(BusLineDetailActivity.class, intent).setup();
    }

    /**
     * Builds each row afresh from the adapter and counts those with a visible bus icon, so the
     * result follows the current data rather than what the ListView last drew.
     */
    private static int busRows(BusLineDetailActivity a) {
        int rows = 0;
        for (int i = 0; i < a.adapter.getCount(); i++) {
            View row = a.adapter.getView(i, null, a.listView);
            if (row.findViewById(R.id.busline_detail_item_busicon).getVisibility() == View.VISIBLE) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void showsTheDirectionThroughTheGivenStation() {
        BusLineDetailActivity a = open("110", "10007").get();
        assertEquals("10路", a.title_tv.getText().toString());
        assertEquals("汽车东站-东方海岸", a.run_station_tv.getText().toString());
        assertEquals("首班 06:00", a.time1_tv.getText().toString());
        assertEquals("末班 21:30", a.time2_tv.getText().toString());
        assertEquals("票价 1.0元", a.price_tv.getText().toString());
        assertEquals(13, a.adapter.getCount());
        // Index 6 is checked for both its station name and colorPrimary text colour, tying the
        // highlight to that one row.
        View row = a.adapter.getView(6, null, a.listView);
        assertEquals("市民广场", ((android.widget.TextView) row.findViewById(R.id.busline_detail_item_stationname)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.colorPrimary),
                ((android.widget.TextView) row.findViewById(R.id.busline_detail_item_stationname)).getCurrentTextColor());
    }

    @Test
    public void changeDirectionKeepsTheStationByName() {
        BusLineDetailActivity a = open("110", "10007").get();
        a.findViewById(R.id.busline_detail_changedir).performClick();
        assertEquals("东方海岸-汽车东站", a.run_station_tv.getText().toString());
        // After the switch the station id is 10020, the same-named station in the other direction,
        // so the station is kept by name, not by id.
        assertEquals("10020", a.stationId);
        assertEquals("东方海岸", a.stations.get(0).getStationName());
    }

    @Test
    public void saveAndUnsaveTheLine() {
        // Opened at 10020 so the line is saved in that direction: the saved record's id is 1101
        // while its line is 110.
        BusLineDetailActivity a = open("110", "10020").get();
        a.findViewById(R.id.collect_btn).performClick();
        CollectionBusLineDataManager db = new CollectionBusLineDataManager(app);
        assertTrue(db.existLine(110));
        BusLineDetail saved = db.findAll().get(0);
        assertEquals(1101, saved.getId());
        // The saved-lines page opens it again with these extras (NearbyFragment:365-370).
        Intent intent = new Intent(app, BusLineDetailActivity.class)
                .putExtra("buslineid", String.valueOf(saved.getBuslineId()))
                .putExtra("buslinedetailid", saved.getId())
                .putExtra("stationid", saved.getStationid());
        BusLineDetailActivity again = Robolectric.buildActivity(BusLineDetailActivity.class, intent).setup().get();
        assertEquals("东方海岸-汽车东站", again.run_station_tv.getText().toString());
        assertEquals("10020", again.stationId);

        // A second click on the same button removes the saved line, after which existLine reports
        // false.
        again.findViewById(R.id.collect_btn).performClick();
        assertFalse(db.existLine(110));
        // The manager was created by the test, so the test closes it.
        db.closeDB();
    }

    @Test
    public void liveBusesRefreshWhileShown() throws Exception {
        ActivityController<BusLineDetailActivity> c = open("110", "10007");
        BusLineDetailActivity a = c.get();
        // Polls until the first live-bus reply has filled positions.
        ServerRule.await(() -> !a.positions.isEmpty());
        assertTrue(busRows(a) > 0);
        // The next tick (10 s) after service hours: no bus runs.
        BusServer.clock = LocalTime.of(3, 0);
        // Moving the looper by the 10 s refresh period fires the queued refresh, whose request now
        // meets the 03:00 clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ServerRule.await(() -> a.positions.isEmpty());
        assertEquals(0, busRows(a));
        // Pausing is expected to take the queued refresh runnable off the handler, so no poll runs
        // while the page is hidden.
        c.pause();
        assertFalse(a.refreshHandler.hasCallbacks(a.refreshRunnable));
    }

    @Test
    public void serverDownShowsToast() throws Exception {
        // Port 1 on the loopback address makes the requests fail to connect, which the page is
        // expected to report with a toast.
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1");
        open("110", "10007");
        ServerRule.await(() -> "服务器连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownLineCloses() {
        // A line id absent from the database makes the activity finish during setup; a null
        // stationid is accepted.
        assertTrue(open("9999", null).get().isFinishing());
    }

    @Test
    public void stationRowOpensWalkingRoute() {
        BusLineDetailActivity a = open("110", "10007").get();
        // Position 0 is the first station; the click starts the walking-route page with its name
        // and coordinates.
        a.listView.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NavToStationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("汽车东站", next.getStringExtra("station_name"));
        assertEquals(37.46968, next.getDoubleExtra("station_lat", 0), 1e-9);
        assertEquals(121.41, next.getDoubleExtra("station_lng", 0), 1e-9);
    }

    /**
     * Opens the detail page at station 10007, clicks the map button and builds the map activity
     * from the intent that click started.
     */
    private BusLineDetailMapActivity openMap() {
        BusLineDetailActivity a = open("110", "10007").get();
        a.findViewById(R.id.busline_detail_map_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(BusLineDetailMapActivity.class, next).setup().get();
    }

    @Test
    public void mapShowsStationsAndBuses() throws Exception {
        BusLineDetailMapActivity m = openMap();
        assertEquals("10路", m.buslineName);
        // Opened on the given station at 14.3: the numbered layer, one marker per station.
        assertEquals(13, m.numberedMarkers.size());
        ServerRule.await(() -> !m.busMarkers.isEmpty());
    }

    @Test
    public void mapSaysWhenNoBusRuns() throws Exception {
        // A time outside service hours, so the server returns no buses for the map.
        BusServer.clock = LocalTime.of(3, 0);
        openMap();
        ServerRule.await(() -> "该站点前暂无运行中车辆".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mapSaysWhenTheNetworkFails() throws Exception {
        // With value 1 stored under update_setting and the server unreachable, the map is expected
        // to show its network-failure toast.
        app.getSharedPreferences("update_setting", 0).edit().putInt("value", 1).commit();
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1");
        openMap();
        ServerRule.await(() -> "网络异常，无法获取实时数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
