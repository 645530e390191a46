/*
 * Tests LineSearchFragment on a fresh copy of ytcx.db, reached through MainActivity.switchToRoute,
 * which is expected to show the fragment tagged 线路 with the key in its search box. search re-reads
 * the fragment after each switch; the tests check the matched line list, opening a line's detail
 * page, filtering by the current district and the empty view. tearDown puts the district back and
 * closes the DBHelper singleton if one was created.
 */
package com.talratix.bus;

import android.content.Intent;
import android.view.View;

import com.talratix.bus.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The route tab as MainActivity.switchToRoute (the nearby search field) opens it. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private MainActivity main;
    private LineSearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("ytcx.db");
        db.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/ytcx.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // MainActivity is set up after the copy so its first reads see the fresh database.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The district is kept in SP, which outlives the test's application.
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
        if (DBHelper.mInstance != null) {
            DBHelper.mInstance.closeDB();
        }
    }

    private void search(String key) {
        main.switchToRoute(key);
        // Looked up again on each call so the field points at the fragment attached now.
        fragment = (LineSearchFragment) main.getSupportFragmentManager().findFragmentByTag("线路");
    }

    @Test
    public void switchToRouteListsMatchingLinesAndOpensOne() {
        search("10路");
        assertFalse(fragment.isHidden());
        assertEquals("10路", fragment.searchEdit.getText().toString());
        assertEquals(1, fragment.listView.getAdapter().getCount());
        // Position 0 is the single match, and the started intent carries its line id 110.
        fragment.listView.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110", next.getStringExtra("buslineid"));
    }

    @Test
    public void searchBoxFiltersWithinTheDistrict() {
        search("");
        // 10, 17 and 51 in district 1740; line "1" belongs to 1741.
        fragment.searchEdit.setText("1");
        assertEquals(3, fragment.listView.getAdapter().getCount());
        // The district is changed and the search run again; under 1741 only line "1" matches.
        BusApplication.getInstance().setDistrict("1741");
        search("1");
        assertEquals(1, fragment.listView.getAdapter().getCount());
    }

    @Test
    public void emptyResultSaysSo() {
        // 999 matches no line in the district, so the adapter is empty and line_search_empty is
        // visible.
        search("999");
        assertEquals(0, fragment.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.line_search_empty).getVisibility());
    }
}
