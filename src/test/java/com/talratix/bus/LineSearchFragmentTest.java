package com.talratix.bus;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talratix.bus.db.DBHelper;

import org.junit.After;
import org.junit.Before;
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
import static org.robolectric.Shadows.shadowOf;

/** The route tab: lines whose name matches the key. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchFragmentTest {

    private AppCompatActivity host;
    private LineSearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("ytcx.db");
        db.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/ytcx.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = LineSearchFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        if (DBHelper.mInstance != null) {
            DBHelper.mInstance.closeDB();
        }
    }

    @Test
    public void searchListsMatchingLinesAndOpensOne() {
        fragment.search("10路");
        ListView list = fragment.listView;
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110", next.getStringExtra("buslineid"));
    }

    @Test
    public void searchBoxFiltersWithinTheDistrict() {
        // 10, 17 and 51 in district 1740; line "1" belongs to 1741.
        fragment.searchEdit.setText("1");
        assertEquals(3, fragment.listView.getAdapter().getCount());
    }

    @Test
    public void emptyResultSaysSo() {
        fragment.search("999");
        assertEquals(0, fragment.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.line_search_empty).getVisibility());
    }
}
