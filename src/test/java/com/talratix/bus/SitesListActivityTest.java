/*
 * Robolectric tests of the picker that lists stations and places: open() copies ytcx.db out of the
 * assets and builds the activity with an explicit intent, typing into the filter edit refills
 * listAdapter, and pick() taps a row. Station rows return result code 1 with station_name, while
 * place rows, fetched from the ServerRule server, return code 2 with lat and lon. Place results
 * arrive on the main looper, so tests wait with ServerRule.await. A station pick is kept as
 * history and shown by the next opening, together with the clear footer.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talratix.bus.db.AssetsDatabaseManager;
import com.talratix.bus.widget.sortlistview.ClearEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SitesListActivityTest {

    /**
     * Starts the server before each test, points bus.server at it, and idles the main looper and
     * stops it afterwards.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** As SitesMapFragment's search button opens it. */
    static SitesListActivity open() {
        // The station data is read from this database, so it is copied before every build.
        AssetsDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToFilesystem("ytcx.db");
        return Robolectric.buildActivity(SitesListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SitesListActivity.class)).setup().get();
    }

    /**
     * Taps a row without a laid-out list: getView with a null convertView makes a fresh row view,
     * and the position also serves as the id.
     */
    static void pick(SitesListActivity a, int position) {
        ListView list = a.findViewById(R.id.sites_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void typedNameFindsStationsAndPickReturnsName() {
        SitesListActivity a = open();
        ((ClearEditText) a.findViewById(R.id.sites_filter_edit)).setText("南山");
        // Both sides of 南山公园; 南山广场 belongs to another district.
        assertEquals(2, a.listAdapter.getCount());
        // Row 0 is 南山公园, as the returned station_name shows.
        pick(a, 0);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("南山公园", shadowOf(a).getResultIntent().getStringExtra("station_name"));
        assertTrue(a.isFinishing());

        // The pick is kept in the history shown at the next opening, with its clear footer.
        SitesListActivity again = open();
        // The second opening, with no filter, lists just the one stored pick.
        assertEquals(1, again.listAdapter.getCount());
        assertEquals(View.VISIBLE, again.foot.getVisibility());
    }

    @Test
    public void searchResultsStayOverResumeAndTabSwitch() {
        AssetsDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToFilesystem("ytcx.db");
        // Built through a controller instead of open(), so the activity can be paused and resumed.
        ActivityController<SitesListActivity> controller = Robolectric.buildActivity(SitesListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SitesListActivity.class)).setup();
        SitesListActivity a = controller.get();
        ((ClearEditText) a.findViewById(R.id.sites_filter_edit)).setText("南山");
        // Pause and resume must not rebuild the list over the typed filter.
        controller.pause().resume();
        assertEquals(2, a.listAdapter.getCount());

        // Back on the stations tab, the search results keep the clear-history footer hidden.
        a.findViewById(R.id.sites_btn_poiname).performClick();
        // A trip to the place tab and back to the stations tab while the search text is still set.
        a.findViewById(R.id.sites_btn_sitesname).performClick();
        assertEquals(View.GONE, a.foot.getVisibility());
    }

    @Test
    public void placePickReturnsCoordinates() throws Exception {
        SitesListActivity a = open();
        // On the place tab the typed name is searched on the server, not in the database.
        a.findViewById(R.id.sites_btn_poiname).performClick();
        ((ClearEditText) a.findViewById(R.id.sites_filter_edit)).setText("烟台大学");
        // Waits, running the main looper, up to 10 s for the server's answer to fill address_show.
        ServerRule.await(() -> a.address_show.size() > 0);
        assertEquals("烟台大学", a.address_show.get(0).getPoiName());
        pick(a, 0);
        // Result code 2 carries the place's lat and lon, each compared within 1e-5.
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(37.4735, shadowOf(a).getResultIntent().getDoubleExtra("lat", 0), 1e-5);
        assertEquals(121.4790, shadowOf(a).getResultIntent().getDoubleExtra("lon", 0), 1e-5);
    }

    @Test
    public void clearButtonBringsBackPlaceHistory() throws Exception {
        SitesListActivity a = open();
        a.findViewById(R.id.sites_btn_poiname).performClick();
        ClearEditText edit = a.findViewById(R.id.sites_filter_edit);
        edit.setText("烟台大学");
        ServerRule.await(() -> a.address_show.size() > 0);
        ListView list = a.findViewById(R.id.sites_list);
        // Measures and lays out the list so that it holds child views to inspect later.
        draw(list);

        long now = SystemClock.uptimeMillis();
        // The touch lands one pixel left of the right padding edge; the down and up at that point
        // clear the text, as the assertion after them checks.
        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        // Down and up share one timestamp and point, so together they form a tap.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", edit.getText().toString());
        // The empty place history replaces the results on screen.
        draw(list);
        // Every child still laid out is the footer, so no result row remains once the text is
        // cleared.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i) == a.foot);
        }
    }

    /**
     * Fixed 480 by 800 exact specs, laid out from the origin, give the list a screen-sized area to
     * fill.
     */
    static void draw(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
