/*
 * Checks that StationNameFilter gives a station's alias when one has been saved through
 * GreenDBUtil, the name itself when none has, and null for null.
 */
package com.talratix.bus.utils;

import com.google.gson.Gson;
import com.talratix.bus.BusApplication;
import com.talratix.bus.db.GreenDBUtil;
import com.talratix.bus.newentity.StationAliasResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class StationNameFilterTest {

    @Test
    public void showsAliasElseOwnName() {
        // The alias list is parsed from the JSON shape that StationAliasResponse maps, then stored
        // as one entry mapping the name to the alias.
        GreenDBUtil.getInstance().saveStationAlias(new Gson().fromJson(
                "{\"list\":[{\"name\":\"火车站\",\"alias\":\"烟台站\"}]}", StationAliasResponse.class));
        assertEquals("烟台站", StationNameFilter.getStationName("火车站"));
        assertEquals("市府", StationNameFilter.getStationName("市府"));
        assertNull(StationNameFilter.getStationName(null));
    }
}
