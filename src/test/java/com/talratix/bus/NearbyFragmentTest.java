/*
 * Tests the nearby tab as MainActivity hosts it. Before each test the line database is copied in,
 * the default district is set, the eula flag is written, location permissions are granted and a
 * fix converted from BD-09 is placed in bus.location. open builds MainActivity and can wait for
 * the nearby list; tests then click rows, dialogs and shortcuts and take started intents from the
 * Application's shadow. Teardown destroys the activity, clears the location property and the
 * SPUtils files that the tests and the screen write, resets the district and closes the shared
 * DBHelper.
 */
package com.talratix.bus;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talratix.bus.db.CollectionBusLineDataManager;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.db.DBHelperTest;
import com.talratix.bus.entity.BusLineDetail;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.event.DistrictChangedEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.newentity.Notice;
import com.talratix.bus.widget.NoticeDialog;
import com.talratix.bus.widget.PopAdvDialog;
import com.talratix.bus.widget.SelectDistrictDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby tab as MainActivity hosts it; the location stand-in places the user at 市民广场. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    /**
     * An in-app click action with target huancheng; the banner and pop-up tests expect it to start
     * TransferActivity.
     */
    private static final String ACTION = "{eventType:'click',schemeType:'inapp',inappConfig:{to:'huancheng'}}";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can destroy the activity and tests can pause and resume it to run the
     * resume logic again.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The nearby fragment, found under the tag 附近 after open.
     */
    private NearbyFragment f;

    @Before
    public void setUp() throws Exception {
        // Copies the line database before MainActivity is built and reads it.
        DBHelperTest.copyLineDatabase();
        // Set explicitly because the district survives between tests in the application object;
        // the picker test changes it to 龙口.
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
        // Written before MainActivity is built, like the location and permissions below.
        SPUtils.getInstance("eula").put("first", false);
        // The fix is given in BD-09 and stored in bus.location as GCJ-02 "lat,lng".
        MapCoordinate gcj = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(37.4698, 121.4544));
        System.setProperty("bus.location", gcj.getLatitude() + "," + gcj.getLongitude());
        // Both location permissions are granted; the permission test denies them again after this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the activity down to destroy so its listeners and dialogs do not carry into the
            // next test.
            controller.pause().stop().destroy();
        }
        System.clearProperty("bus.location");
        // SPUtils keeps its preferences across tests
        for (String name : new String[]{"eula", "", "adv_utils", "nav_config", "system_config", "nearby_tabs"}) {
            SPUtils.getInstance(name).clear();
        }
        BusApplication.getInstance().setDistrict(BusApplication.DEFAULT_DISTRICT);
        // The database helper is a shared static, so it is closed here if a test opened it.
        if (DBHelper.mInstance != null) {
            DBHelper.mInstance.closeDB();
        }
    }

    /**
     * Tests with no fix or no permission pass false, because the nearby list would stay empty and
     * the wait would not end.
     */
    private void open(boolean waitForLists) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        f = (NearbyFragment) controller.get().getSupportFragmentManager().findFragmentByTag("附近");
        if (waitForLists) {
            ServerRule.await(() -> !f.nearByAdapter.getData().isEmpty());
        }
    }

    /**
     * Forces a 480×1600 layout so the RecyclerView creates its child views; getChildAt counts
     * laid-out children, which matches the adapter position only while the list is at its top.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    /**
     * Takes the next intent started anywhere in the application, removing it from the queue.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A line screen is identified by its class and its buslineid and stationid extras.
     */
    private static void assertOpensLine(Intent intent, String lineId, String stationId) {
        assertEquals(BusLineDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(lineId, intent.getStringExtra("buslineid"));
        assertEquals(stationId, intent.getStringExtra("stationid"));
    }

    @Test
    public void nearbyLinesStationsAndSavedLines() throws Exception {
        BusLineDetail saved = new BusLineDetail();
        saved.setId(1101);
        saved.setBuslineId(110);
        saved.setBuslineNum("10");
        saved.setBusLineName("东方海岸-汽车东站");
        saved.setStationid("10020");
        // Saved before open so the first load includes it.
        new CollectionBusLineDataManager(app).save(saved);
        open(true);

        // saved lines first, then the nearest; one row per line, the other direction behind it
        List<PassLine> lines = f.nearByAdapter.getData();
        assertEquals(2, lines.size());
        assertEquals("10", lines.get(0).getLineName());
        assertTrue(lines.get(0).getCollected());
        assertEquals("17", lines.get(1).getLineName());
        // The nearest line is 17, at distance 10; its back line starts from station 10046.
        assertEquals(10, lines.get(1).getDistance());
        assertEquals("10046", lines.get(1).getBackLine().getStationId());
        // Twelve station rows, from 市民广场, where the fix is, to 市政府 at index 11.
        assertEquals(12, f.stationsAdapter.getData().size());
        assertEquals("市民广场", f.stationsAdapter.getData().get(0).getStationName());
        assertEquals("市政府", f.stationsAdapter.getData().get(11).getStationName());

        // The saved-lines button stores tab index 2 in nearby_tabs, which tearDown clears.
        f.collectionLineButton.performClick();
        assertEquals(2, SPUtils.getInstance("nearby_tabs").getInt("selected"));
        row(f.collectionRecyclerView, 0).performClick();
        Intent intent = next();
        assertOpensLine(intent, "110", "10020");
        // The saved record's id 1101 rides along as buslinedetailid.
        assertEquals(1101L, intent.getLongExtra("buslinedetailid", 0));
    }

    @Test
    public void rowsOpenTheirLineAndSwapDirection() throws Exception {
        open(true);
        // Without saved lines, row 0 is the nearest line, id 117, opened at station 10033.
        row(f.nearbyRecyclerView, 0).performClick();
        assertOpensLine(next(), "117", "10033");

        // The swap button replaces the row's data with the other direction: now 南向, and its back
        // line is the earlier start, 10033.
        row(f.nearbyRecyclerView, 0).findViewById(R.id.nearby_line_change).performClick();
        PassLine back = f.nearByAdapter.getData().get(0);
        assertEquals("南向", back.getDirection());
        assertEquals("10033", back.getBackLine().getStationId());

        // Each station row carries one label per passing line; the first label opens 117 at 10033.
        ViewGroup labels = row(f.stationsRecyclerView, 0).findViewById(R.id.near_station_labels);
        labels.getChildAt(0).performClick();
        assertOpensLine(next(), "117", "10033");
    }

    @Test
    public void withoutPermissionTheEmptyViewAsksForIt() throws Exception {
        // Denies the permissions granted in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(false);
        assertEquals("无定位权限", f.headerAddress.getText().toString());
        // Remembers the dialog shown on open, so the click below can be seen to create a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        row(f.nearbyRecyclerView, 0).findViewById(R.id.empty_text1).performClick();
        // 去开启 raises the permission pop-up even within 48 h of the last one
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutFixOrLocationServiceTheEmptyViewSaysSo() throws Exception {
        // Without the property there is no fix.
        System.clearProperty("bus.location");
        open(false);
        assertEquals("定位失败", f.headerAddress.getText().toString());
        // The header and a toast both say 定位失败.
        assertEquals("定位失败", Toasts.latest());
        // When only the fix is missing, the empty view has no action link.
        assertNull(row(f.nearbyRecyclerView, 0).findViewById(R.id.empty_text1));

        // Switches the location service off; pause and resume make the fragment check again.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        controller.pause().resume();
        TextView go = row(f.stationsRecyclerView, 0).findViewById(R.id.empty_text1);
        assertEquals("去开启", go.getText().toString());
        go.performClick();
        // 去开启 opens the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        // The activity marks that it went to settings.
        assertTrue(controller.get().backFromSettings);
    }

    @Test
    public void districtPickerFiltersTheLists() throws Exception {
        open(true);
        // The district picker opens as a SelectDistrictDialog.
        f.districtLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectDistrictDialog);
        // Row 1 is 龙口, code 1741; picking it closes the dialog.
        row(dialog.findViewById(R.id.select_district_recycler), 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("龙口", f.districtView.getText().toString());
        assertEquals("1741", BusApplication.getInstance().getDistrict());
        ServerRule.await(() -> f.nearByAdapter.getData().isEmpty());
        assertTrue(f.stationsAdapter.getData().isEmpty());
    }

    @Test
    public void searchKeyGoesToTheRouteTab() throws Exception {
        open(true);
        // The search action switches to the route tab, which lists one match for 17路, hides this
        // tab and clears the search box.
        f.searchLineEdit.setText("17路");
        f.searchLineEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LineSearchFragment route = (LineSearchFragment) controller.get().getSupportFragmentManager().findFragmentByTag("线路");
        assertTrue(route.isVisible() && f.isHidden());
        assertEquals(1, route.listView.getAdapter().getCount());
        assertEquals("", f.searchLineEdit.getText().toString());
    }

    @Test
    public void noticesBarAlertOnceAndLinks() throws Exception {
        open(true);
        // The notice bar appears once the notices load.
        ServerRule.await(() -> f.headerNoticeLayout.getVisibility() == View.VISIBLE);
        assertEquals("17路临时绕行通知", f.headerNoticeTitle.getText().toString());
        // notice 3 is an alert: shown once, its id kept
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertEquals(3, app.getSharedPreferences("notice", 0).getInt("noticeid", 0));
        // Counts dialogs: a resume does not add one because id 3 is already stored, but the notice
        // button adds exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        f.noticeButton.performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // The title opens the detail screen for notice 3, and "more" opens the notice list.
        f.headerNoticeTitle.performClick();
        assertEquals(3, ((Notice) next().getSerializableExtra("notice")).getId());
        f.headerView.findViewById(R.id.header_notice_more).performClick();
        assertEquals(NoticeListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void headerBannerAndShortcuts() throws Exception {
        // A one-item banner list is stored before open so the header shows it.
        SPUtils.getInstance("adv_utils").put("banner_images", "[{id:1,title:'横幅',fileUrl:'x.png',actionEntity:" + ACTION + "}]");
        open(true);
        assertEquals(View.VISIBLE, f.headerBanner.getVisibility());
        // Called only for its idle and layout, so the banner has children to click; the row it
        // returns is not needed.
        row(f.headerRecycler, 0);
        ((ViewGroup) f.headerBanner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(TransferActivity.class.getName(), next().getComponent().getClassName());
        // the defaults until the splash stores buttons
        assertEquals(5, f.headerButtonsAdapter.getData().size());
        assertEquals("附近站点", f.headerButtonsAdapter.getData().get(0).getTitle());
        // Row 1 among the default shortcuts also opens TransferActivity.
        row(f.headerRecycler, 1).performClick();
        assertEquals(TransferActivity.class.getName(), next().getComponent().getClassName());

        // Stored buttons replace the defaults, and source type platform for ad 5 hides the banner;
        // the district event makes the header reload both.
        SPUtils.getInstance("nav_config").put("buttons", "[{id:9,title:'公告',action:{eventType:'click',schemeType:'inapp',inappConfig:{to:'notice_list'}}}]");
        systemConfig().put("ad_source_type_5", "platform");
        EventBus.getDefault().post(new DistrictChangedEvent());
        assertEquals(View.GONE, f.headerBanner.getVisibility());
        row(f.headerRecycler, 0).performClick();
        assertEquals(NoticeListActivity.class.getName(), next().getComponent().getClassName());
    }

    private static SPUtils systemConfig() {
        return SPUtils.getInstance("system_config");
    }

    @Test
    public void popUpAdvertRespectsSourceAndInterval() throws Exception {
        // Notice 3 is marked as seen, so the notice alert does not take the place of the pop-up.
        app.getSharedPreferences("notice", 0).edit().putInt("noticeid", 3).apply();
        // Writes a 4×4 PNG at the path where the pop-up looks for the image of ad 7.
        try (FileOutputStream out = new FileOutputStream(BusApplication.getTmpImagePath() + "/main_pop_adv_7.png")) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SPUtils.getInstance().put("main_pop_adv", "{id:7,title:'弹窗',actionEntity:" + ACTION + "}");
        // The pop-up interval; the second resume falls inside it.
        systemConfig().put("main_pop_interval", "3600");
        // the ad SDK stand-in has no ad: nothing shows and the interval is not used up
        systemConfig().put("ad_source_type_11", "platform");
        open(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PopAdvDialog);
        // A last-shown time of 0 means nothing was shown and the interval has not started.
        assertEquals(0, SPUtils.getInstance().getLong("main_popadv_lasttime", 0));

        // Switching the source to own makes the next resume show the stored pop-up.
        systemConfig().put("ad_source_type_11", "own");
        controller.pause().resume();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof PopAdvDialog);
        Dialog pop = ShadowDialog.getLatestDialog();
        // Showing it stamps the last-shown time.
        assertTrue(SPUtils.getInstance().getLong("main_popadv_lasttime") > 0);
        // Tapping the image closes the pop-up and opens TransferActivity.
        pop.findViewById(R.id.adv_img).performClick();
        assertFalse(pop.isShowing());
        assertEquals(TransferActivity.class.getName(), next().getComponent().getClassName());
        // within the interval: no second pop-up
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first pop-up, so no new one was made.
        assertEquals(pop, ShadowDialog.getLatestDialog());
    }
}
