/*
 * Builds the QuadTreeOperation station tree from four stations and reads back clustered markers
 * for two map rectangles at zoom 15. Building is asynchronous and reports completion by a Handler
 * message with what == 1, which the test waits for before querying. Each marker carries a Bundle
 * tag with count, title and selected; selected comes from the followed list passed to the query.
 */
package com.talratix.bus.entity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talratix.bus.ServerRule;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuadTreeOperationTest {

    /**
     * Latitude goes to GpsY and longitude to GpsX.
     */
    private static Station station(String id, double lat, double lon) {
        Station s = new Station();
        s.setID(id);
        s.setStationName("站" + id);
        s.setGpsY(lat);
        s.setGpsX(lon);
        return s;
    }

    @Test
    public void clustersStationsPerCellAndMarksFollowed() throws Exception {
        // 1 and 2 lie 100 m apart, 3 is 5 km away, 4 is in 龙口 (district 1741), west of the city.
        Station followed = station("2", 37.4705, 121.4555);
        ArrayList<Station> stations = new ArrayList<>(Arrays.asList(station("1", 37.4698, 121.4546), followed,
                station("3", 37.5100, 121.4000), station("4", 37.6523, 120.4820)));
        QuadTreeOperation tree = QuadTreeOperation.getInstance(RuntimeEnvironment.getApplication());
        boolean[] built = {false};
        // The handler runs on the main looper, and ServerRule.await polls until that message has
        // set the flag.
        tree.buildTree(stations, new Handler(Looper.getMainLooper(), msg -> built[0] = msg.what == 1));
        ServerRule.await(() -> built[0]);

        // By their values, the rectangle arguments read as west longitude, south latitude, east,
        // north. 121.3–121.6 by 37.4–37.6 covers stations 1, 2 and 3 but not station 4 at 120.482.
        ArrayList<MarkerOptions> city = tree.clusteredAnnotations(new MapRect(121.3, 37.4, 121.6, 37.6), 15f,
                new ArrayList<>(Arrays.asList(followed)));
        assertEquals(2, city.size());
        // Marker order is not fixed, so the index of the two-station cluster is found from its
        // count, and the other marker is at 1 minus that index.
        int together = ((Bundle) city.get(0).getTag()).getInt("count") == 2 ? 0 : 1;
        Bundle pair = (Bundle) city.get(together).getTag();
        // Either member order is accepted in the joined title.
        assertTrue(Arrays.asList("1,2", "2,1").contains(pair.getString("title")));
        assertTrue(pair.getBoolean("selected"));
        assertTrue(city.get(together).isInfoWindowEnable());
        Bundle single = (Bundle) city.get(1 - together).getTag();
        assertEquals("3", single.getString("title"));
        assertFalse(single.getBoolean("selected"));

        // A null followed list is accepted here, and only station 4 falls inside this rectangle.
        ArrayList<MarkerOptions> longkou = tree.clusteredAnnotations(new MapRect(120.4, 37.6, 120.6, 37.7), 15f, null);
        assertEquals(1, longkou.size());
        assertEquals("4", ((Bundle) longkou.get(0).getTag()).getString("title"));
    }
}
