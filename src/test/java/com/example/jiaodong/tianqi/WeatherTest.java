/*
 * Robolectric tests of the weather screens. Each test opens TianQiMainActivity, the Main2Activity
 * city picker or KonaQiActivity with ServerRule in place, and waits with ServerRule.await for the
 * screen's text before checking it. City choices travel as dizhiEvents on the default EventBus,
 * and this class subscribes to record them. The air quality test seeds the city through SPUtils
 * under the DiZhi key instead of using the picker.
 */
package com.example.jiaodong.tianqi;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jiaodong.tianqi.classs.SPUtils;
import com.example.jiaodong.tianqi.events.dizhiEvents;
import com.example.jiaodong.tianqi.widget.ContactItemInterface;
import com.talratix.bus.ServerRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather screens, opened directly (MineFragment, which opens TianQiMainActivity, is not in the build yet). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by onCity while this object is registered on EventBus; it holds the last city name
     * posted.
     */
    private String picked;

    @Subscribe
    public void onCity(dizhiEvents e) {
        picked = e.getDizhi();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume; the helper returns only once the weather text is
     * non-empty, so every caller starts from a loaded screen.
     */
    private static ActivityController<TianQiMainActivity> openWeather() throws InterruptedException {
        ActivityController<TianQiMainActivity> c = Robolectric.buildActivity(TianQiMainActivity.class).setup();
        ServerRule.await(() -> text(c.get(), R.id.weather).length() > 0);
        return c;
    }

    @Test
    public void todaysWeatherAndTheForecast() throws Exception {
        ActivityController<TianQiMainActivity> c = openWeather();
        TianQiMainActivity a = c.get();
        assertEquals("烟台", text(a, R.id.dizhi));
        // The expected date is today's in the Asia/Shanghai zone, whatever the machine's zone,
        // followed by a space and 周 starting the weekday.
        assertTrue(text(a, R.id.timeTextView).startsWith(LocalDate.now(ZoneId.of("Asia/Shanghai")) + " 周"));
        assertTrue(text(a, R.id.temperature).matches("-?\\d+℃"));
        assertNotNull(((ImageView) a.findViewById(R.id.imageView)).getDrawable());
        RecyclerView list = a.findViewById(R.id.recycleListView);
        // Seven forecast rows. Row 0 is created and bound directly through the adapter; its text
        // must contain the temperature range shown above and end with the wind text.
        assertEquals(7, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder day = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(day, 0);
        String first = ((TextView) day.itemView).getText().toString();
        assertTrue(first.contains(text(a, R.id.temperatureOne)) && first.endsWith(text(a, R.id.wind)));
        c.destroy();
    }

    @Test
    public void pickerSearchesAndTheChoiceIsRememberedAndReloads() throws Exception {
        ActivityController<TianQiMainActivity> c = openWeather();
        TianQiMainActivity weather = c.get();
        // Tapping the city name starts the picker; the intent is taken from the shadow and used to
        // build the picker, so it starts as the weather screen asked.
        weather.findViewById(R.id.dizhi).performClick();
        Main2Activity picker = Robolectric.buildActivity(Main2Activity.class,
                shadowOf(weather).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        // 16 cities unfiltered; the query " Qing ", with spaces and mixed case, must narrow the
        // list to one row, 青岛.
        assertEquals(16, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.input_search_query)).setText(" Qing ");
        ServerRule.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("青岛", ((ContactItemInterface) list.getAdapter().getItem(0)).getDisplayInfo());
        ((TextView) weather.findViewById(R.id.weather)).setText("");
        // Runs the picker's item click for row 0; the picker must then be finishing and the
        // weather screen already show the new city.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("青岛", text(weather, R.id.dizhi));
        ServerRule.await(() -> text(weather, R.id.weather).length() > 0);
        c.destroy();
        // A fresh air quality screen, opened after the weather screen is destroyed, still shows
        // 青岛, so the choice outlives the screen that made it.
        ActivityController<KonaQiActivity> air = Robolectric.buildActivity(KonaQiActivity.class).setup();
        assertEquals("青岛", text(air.get(), R.id.dizhi));
        air.destroy();
    }

    @Test
    public void aTapWhileASearchRunsPicksTheCityShown() throws Exception {
        Main2Activity picker = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        ((EditText) picker.findViewById(R.id.input_search_query)).setText("yan");
        Thread.sleep(300); // the search has run on its worker, its result is not on screen yet
        // Registered after the search has run, so picked can only come from the tap below.
        EventBus.getDefault().register(this);
        list.performItemClick(null, 0, 0);
        // The tap hits row 0 of the list still on screen, the unfiltered first city, not the first
        // row of the pending search result.
        assertEquals("滨州", picked);
        // A search result on screen stays as it is while the next search runs
        picker = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ListView found = picker.findViewById(R.id.listview);
        EditText box = picker.findViewById(R.id.input_search_query);
        box.setText("yan");
        ServerRule.await(() -> found.getAdapter().getCount() == 1);
        // Clearing the query starts another search; 300 ms later the single row from the previous
        // search is still shown, and tapping it sends 烟台.
        box.setText("");
        Thread.sleep(300);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        EventBus.getDefault().unregister(this);
        assertEquals("烟台", picked);
    }

    @Test
    public void airQualityShowsTheIndexAndItsParts() throws Exception {
        // Seeds the city before the screen opens, so KonaQiActivity loads 威海 without the picker.
        SPUtils.setString(RuntimeEnvironment.getApplication(), "DiZhi", "威海");
        ActivityController<KonaQiActivity> c = Robolectric.buildActivity(KonaQiActivity.class).setup();
        KonaQiActivity a = c.get();
        ServerRule.await(() -> text(a, R.id.airQuality).length() > 0);
        assertEquals("威海", text(a, R.id.dizhi));
        int aqi = Integer.parseInt(text(a, R.id.airQuality));
        assertTrue(aqi > 0 && aqi <= 100); // the cleanest city of the table: never worse than 良
        // The label follows the index: 50 or below is 优, 51 to 100 is 良.
        assertEquals("空气质量：" + (aqi <= 50 ? "优" : "良"), text(a, R.id.airQualityOne));
        assertTrue(text(a, R.id.airQualityTwo).matches("PM值：\\d+"));
        // The recycleView list must hold 24 rows.
        assertEquals(24, ((RecyclerView) a.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        c.destroy();
    }

    @Test
    public void anUnknownCityChangesNothing() throws Exception {
        ActivityController<TianQiMainActivity> c = openWeather();
        TianQiMainActivity a = c.get();
        String shown = text(a, R.id.weather);
        ((TextView) a.findViewById(R.id.temperature)).setText("");
        dizhiEvents e = new dizhiEvents();
        e.setDizhi("火星");
        EventBus.getDefault().post(e);
        // Fifty rounds of idling the main looper with 20 ms pauses, about one second, give any
        // background reply time to reach the screen before the checks.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The label changes to 火星, but the weather text stays and the temperature stays empty, so
        // an unknown city updates the label only.
        assertEquals("火星", text(a, R.id.dizhi));
        assertEquals(shown, text(a, R.id.weather));
        assertEquals("", text(a, R.id.temperature));
        c.destroy();
    }
}
