/*
 * Runs DBHelper queries against the bundled ytcx.db, copied fresh into the database path before
 * each test. The district is set to the default before and after each test because it is stored in
 * preferences that last across tests. Lookups covered are station by id, lines through a station
 * sorted by number, stations of one line direction in order, stations within a radius with their
 * distances, name search and all lines. The district filter is checked on each, and
 * NearbyFragment.GetDistance is checked directly.
 */
package com.talratix.bus.db;

import android.content.Context;

import com.talratix.bus.BusApplication;
import com.talratix.bus.NearbyFragment;
import com.talratix.bus.entity.BusLine;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.entity.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DBHelper on the bundled ytcx.db, and NearbyFragment.GetDistance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void open() throws IOException {
        // SPUtils keeps its preferences across tests
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
        // The copy must come first, because the helper opens the database at the path filled by
        // copyLineDatabase.
        db = DBHelper.getInstance(copyLineDatabase());
    }

    @After
    public void close() {
        // The helper is closed after each test, because the database file is replaced before the
        // next one.
        db.closeDB();
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
    }

    /** The bundled line database where the splash puts it (a fresh data folder per test). */
    public static Context copyLineDatabase() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("ytcx.db");
        file.getParentFile().mkdirs();
        // The path is relative to the working directory, which must be the module folder.
        // REPLACE_EXISTING overwrites an earlier copy.
        Files.copy(Paths.get("src/main/assets/ytcx.db"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return context;
    }

    private static List<String> lineNames(List<PassLine> lines) {
        List<String> names = new ArrayList<>();
        for (PassLine line : lines) {
            names.add(line.getLineName());
        }
        return names;
    }

    @Test
    public void stationByIdAndItsLinesSortedByNumber() {
        Station station = db.getStationById("10053");
        assertEquals("大海阳", station.getStationName());
        assertEquals("东向", station.getDirection());
        assertEquals(121.425, station.getGpsX(), 1e-9);
        assertEquals(37.48788, station.getGpsY(), 1e-9);
        // An unknown id gives null rather than an empty station.
        assertNull(db.getStationById("99999"));

        List<PassLine> lines = db.getBusLineByStation(station);
        assertEquals(Arrays.asList("23", "66"), lineNames(lines));
        assertEquals("123", lines.get(0).getLineID());
        assertEquals("1230", lines.get(0).getLineDetailID());
        assertEquals("大海阳-东泊子", lines.get(0).getLineDetail());
    }

    @Test
    public void stationsOfLineDirectionInOrder() {
        // Line detail 1361 has 9 stations, with inorder running 1 to 9 in list order.
        List<Station> stations = db.getStationsByLineDetail("1361");
        assertEquals(9, stations.size());
        assertEquals("东山宾馆", stations.get(0).getStationName());
        assertEquals("初家", stations.get(8).getStationName());
        for (int i = 0; i < stations.size(); i++) {
            assertEquals(i + 1, stations.get(i).getInorder());
        }
    }

    @Test
    public void nearbyStationsWithinRadiusWithTheirLines() {
        // 市民广场: lines 10 and 17 cross here, both directions
        List<Station> stations = db.getNearByStations(37.4698, 121.4544, 1000);
        assertEquals(12, stations.size());
        for (Station s : stations) {
            assertTrue(s.getDistance() <= 1000);
            assertEquals(NearbyFragment.GetDistance(121.4544, 37.4698, s.getGpsX(), s.getGpsY()), s.getDistance());
            assertEquals(1, s.getPassLines().size());
            assertEquals(s.getDistance(), s.getPassLines().get(0).getDistance());
        }
        Station east = db.getStationById("10007");
        assertEquals(Arrays.asList("10"), lineNames(db.getBusLineByStation(east)));
    }

    @Test
    public void stationsByNameAndAllLines() {
        List<Station> squares = db.getStationsByName("市民广场");
        // Four stations share this name, and each has one line.
        assertEquals(4, squares.size());
        for (Station s : squares) {
            assertEquals(1, s.getPassLines().size());
        }
        List<String> names = new ArrayList<>();
        for (BusLine line : db.getAllBusLine()) {
            names.add(line.getBusLineName());
        }
        assertEquals(Arrays.asList("10", "17", "23", "36", "51", "66"), names);
    }

    @Test
    public void queriesFollowTheDistrict() {
        // Under district 1741 there is 1 line. Station 10007 and everything near the default
        // square vanish, while 6 stations remain near the other coordinates.
        BusApplication.getInstance().setDistrict("1741");
        assertEquals(1, db.getAllBusLine().size());
        assertNull(db.getStationById("10007"));
        assertTrue(db.getNearByStations(37.4698, 121.4544, 1000).isEmpty());
        assertEquals(6, db.getNearByStations(37.65233, 120.48, 1000).size());
        // the name query itself has no district filter, but stations without lines of the district are dropped
        assertTrue(db.getStationsByName("市民广场").isEmpty());
        assertEquals(2, db.getStationsByName("龙口港").size());
    }

    @Test
    public void getDistanceIsHaversineInWholeMetres() {
        // longitude first; 55.66 m is cut to 55, not rounded
        assertEquals(55, NearbyFragment.GetDistance(121.45, 37.47, 121.45, 37.4705));
        // A 0.01 degree step in longitude at latitude 37.47 gives 883 m. The same point gives 0.
        assertEquals(883, NearbyFragment.GetDistance(121.45, 37.47, 121.46, 37.47));
        assertEquals(0, NearbyFragment.GetDistance(121.45, 37.47, 121.45, 37.47));
    }
}
