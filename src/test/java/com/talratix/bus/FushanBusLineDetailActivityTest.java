package com.talratix.bus;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.bus.db.FushanLineDBUtil;
import com.talratix.bus.db.FushanStationDBUtil;
import com.talratix.bus.entity.FushanBusline;
import com.talratix.bus.entity.FushanStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import backend.BusServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Fushan line page, its lines and stations saved into fushan.db from line 10 of ytcx.db. */
@RunWith(RobolectricTestRunner.class)
public class FushanBusLineDetailActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<FushanBusline> lines = new ArrayList<>();
    /** Each direction's stations in running order. */
    private final List<List<FushanStation>> running = new ArrayList<>();

    @Before
    public void setUp() {
        BusServer.clock = LocalTime.of(8, 0);
        // Opened read-only straight from the assets path, so the asset file is left unchanged.
        SQLiteDatabase ytcx = SQLiteDatabase.openDatabase("src/main/assets/ytcx.db", null, SQLiteDatabase.OPEN_READONLY);
        for (int sxx = 0; sxx < 2; sxx++) {
            List<FushanStation> stations = new ArrayList<>();
            Cursor c = ytcx.rawQuery("SELECT s.id, s.station_name, ls.inorder, s.weidu, s.jingdu FROM ytcx_line_station ls"
                    + " JOIN ytcx_station s ON s.id = ls.station_id WHERE ls.sub_lineid = ? ORDER BY ls.inorder",
                    new String[]{String.valueOf(1100 + sxx)});
            while (c.moveToNext()) {
                // ZD counts along direction 0: the other direction is listed by ZD descending.
                int zd = sxx == 0 ? c.getInt(2) : c.getCount() + 1 - c.getInt(2);
                // With 13 rows, direction 1's inorder 1 gets ZD 13 and its inorder 13 gets ZD 1.
                stations.add(new FushanStation(null, c.getString(0), c.getString(1), zd, "110", "" + sxx,
                        c.getDouble(3), c.getDouble(4)));
            }
            running.add(stations);
            c.close();
            FushanStationDBUtil.getInstance().saveAllStations(stations);
            // Each line runs from the first to the last station of its running order; both share
            // line id "110", and the direction is sxx as a string.
            lines.add(new FushanBusline(1100L + sxx, "110", "" + sxx, "10",
                    stations.get(0).getStationId(), stations.get(stations.size() - 1).getStationId()));
            FushanLineDBUtil.getInstance().saveLine(lines.get(sxx));
        }
        ytcx.close();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        BusServer.clock = null;
        // Both utilities keep their database in a static field, so without this reset a later test
        // would see the value left by this one.
        for (Class<?> util : new Class<?>[]{FushanLineDBUtil.class, FushanStationDBUtil.class}) {
            Field db = util.getDeclaredField("db");
            db.setAccessible(true);
            db.set(null, null);
        }
    }

    private ActivityController<FushanBusLineDetailActivity> open(FushanBusline line, boolean advertDue) {
        // Storing the current time as this line's lastUpdateTime under Line_Adv opens the page
        // with no advert due; advertDue true leaves the key unset.
        if (!advertDue) {
            app.getSharedPreferences("Line_Adv", 0).edit()
                    .putLong("lastUpdateTime" + line.getLineid(), System.currentTimeMillis()).commit();
        }
        Intent intent = new Intent(app, FushanBusLineDetailActivity.class).putExtra("fushanline", line);
        return Robolectric.buildActivity(FushanBusLineDetailActivity.class, intent).setup();
    }

    /**
     * Advances only the main looper's clock, running the timers due within ms; no real time
     * passes.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Rows showing a bus icon. */
    private static Set<Integer> busRows(FushanBusLineDetailActivity a) {
        Set<Integer> rows = new TreeSet<>();
        for (int i = 0; i < a.adapter.getCount(); i++) {
            if (a.adapter.getView(i, null, a.listView).findViewById(R.id.busline_detail_item_busicon).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Rows of the stations where the server's buses on the road stand (getOnlineBus counts them in running order). */
    private Set<Integer> serverRows(FushanBusLineDetailActivity a, int sxx) throws IOException {
        // Asks the server directly for line name 10 in direction sxx, bypassing the page.
        Request request = new Request.Builder().url(server.server().baseUrl() + "/bus/getOnlineBus?linename=10&upordown=" + sxx).build();
        Set<Integer> rows = new TreeSet<>();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            for (JsonElement bus : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("data")) {
                // Buses with nowstate 4 are skipped; only the others are mapped to rows.
                if (bus.getAsJsonObject().get("nowstate").getAsInt() != 4) {
                    // inorder is 1-based along running order, so inorder 1 maps to
                    // running.get(sxx).get(0); the id is then looked up in the page's own station
                    // list, whose order may differ.
                    String id = running.get(sxx).get(bus.getAsJsonObject().get("inorder").getAsInt() - 1).getStationId();
                    for (int i = 0; i < a.stations.size(); i++) {
                        if (a.stations.get(i).getStationId().equals(id)) {
                            rows.add(i);
                        }
                    }
                }
            }
        }
        return rows;
    }

    @Test
    public void stationsRunTimesBusesAndDirections() throws Exception {
        ActivityController<FushanBusLineDetailActivity> c = open(lines.get(0), false);
        FushanBusLineDetailActivity a = c.get();
        assertEquals("10路", a.title_tv.getText().toString());
        assertEquals("汽车东站-东方海岸", a.run_station_tv.getText().toString());
        assertEquals(13, a.adapter.getCount());
        // Waits until the run times have arrived and advLoading is false before reading the start
        // time.
        ServerRule.await(() -> "21:30".contentEquals(a.time2_tv.getText()) && !a.advLoading);
        assertEquals("06:00", a.time1_tv.getText().toString());

        // Left while one poll is on its way and the next is queued: the answer is dropped, no poll runs, and the
        // advert timeout no longer holds the page.
        a.refreshHandler.handleMessage(new Message());
        c.pause();
        assertFalse(a.advLoadingHandler.hasCallbacks(a.advLoadingRunnable));
        // One real second lets the reply to the in-flight poll arrive while the page is paused.
        Thread.sleep(1000);
        // Thirty seconds of looper time would fire any queued poll, so a null refreshHandler and
        // empty positions show that none ran and the reply was dropped.
        advance(30_000);
        assertNull(a.refreshHandler);
        assertTrue(a.positions.isEmpty());

        // Resuming is expected to restart polling; 100 ms of looper time lets the first poll go
        // out.
        c.resume();
        advance(100);
        ServerRule.await(() -> !a.positions.isEmpty());
        assertEquals(serverRows(a, 0), busRows(a));

        // The other direction: each bus on its own station's row.
        a.findViewById(R.id.busline_detail_changedir).performClick();
        assertEquals("东方海岸-汽车东站", a.run_station_tv.getText().toString());
        advance(100);
        ServerRule.await(() -> !a.positions.isEmpty());
        // After the switch the page's first station is the first of direction 1's running order.
        assertEquals(a.stations.get(0).getStationId(), running.get(1).get(0).getStationId());
        assertEquals(serverRows(a, 1), busRows(a));
    }

    @Test
    public void advertThenBusesPopupAndMap() throws Exception {
        FushanBusLineDetailActivity a = open(lines.get(0), true).get();
        // With advertDue true the advert dialog opens on its own once loaded.
        ServerRule.await(() -> a.advDialog != null && a.advDialog.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adv_btn).getVisibility());
        a.advDialog.findViewById(R.id.adv_close_btn).performClick();
        // The key joins advindex with the line id 1100; closing the first advert leaves it at 1.
        assertEquals(1, app.getSharedPreferences("Line_Adv", 0).getInt("advindex1100", 0));

        advance(100);
        ServerRule.await(() -> !a.positions.isEmpty());
        // The lowest row with a bus icon, as busRows returns a TreeSet; the test fails with
        // NoSuchElementException if there is none.
        int row = busRows(a).iterator().next();
        View icon = a.adapter.getView(row, null, a.listView).findViewById(R.id.busline_detail_item_busicon);
        icon.performClick();
        assertTrue(a.busInfoWindow.isShowing());
        ListView buses = a.busInfoWindow.getContentView().findViewById(R.id.bus_position_list);
        // Row 0 of the pop-up list is built directly and its plate text compared with the first
        // bus position the window holds.
        View first = buses.getAdapter().getView(0, null, buses);
        assertEquals("车牌:" + a.busInfoWindow.getBusPositions().get(0).getCph(),
                ((TextView) first.findViewById(R.id.businfo_num)).getText().toString());

        a.findViewById(R.id.busline_detail_map_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ActivityController<BusLineDetailMapActivity> map = Robolectric.buildActivity(BusLineDetailMapActivity.class, next).setup();
        assertEquals("汽车东站", map.get().stations.get(0).getStationName());
        // Index 12 is the thirteenth station, whose inorder is 13.
        assertEquals(13, map.get().stations.get(12).getInorder());
        map.pause().destroy();
    }

    @Test
    public void ringLineKeepsItsDirection() throws Exception {
        FushanBusline ring = new FushanBusline(9990L, "999", "0", "99", lines.get(0).getStartStationId(), lines.get(0).getEndStationId());
        FushanLineDBUtil.getInstance().saveLine(ring);
        FushanBusLineDetailActivity a = open(ring, false).get();
        a.findViewById(R.id.busline_detail_changedir).performClick();
        assertEquals("环行线路，无需换向", Toasts.latest());
        // The line server knows no such line: empty run times.
        ServerRule.await(() -> "--:--".contentEquals(a.time1_tv.getText()));
    }
}
