/*
 * Robolectric tests launch LogoActivity with the launcher intent, let its start-up requests run
 * against the ServerRule server, and build MainActivity from the intent the splash started.
 * SPUtils preferences outlive each test's application, so setUp and tearDown clear a fixed list of
 * preference files; tearDown also takes MainActivity through destroy, forgets the history database
 * and closes DBHelper. until() advances the looper clock in step with real time, so replies
 * arriving from other threads and Rx timers are both processed. The test object registers on
 * EventBus to note whether a HeaderButtonEvent was posted.
 */
package com.talratix.bus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.db.GreenDBUtil;
import com.talratix.bus.event.HeaderButtonEvent;
import com.talratix.bus.newentity.NearbyHeaderButton;
import com.talratix.bus.newentity.SystemParam;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.utils.SystemConfigUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BusServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as the manifest launches it: LogoActivity, its start-up calls against the server, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Preference files that clearPrefs empties, besides the default SPUtils file.
     */
    private static final String[] PREFS = {"eula", "dbVersion", "adv_utils", "nav_config", "system_config", "token", "permission"};

    /**
     * Each test gets a fresh server whose routes a test can replace.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by onHeaderButtons.
     */
    private boolean headerButtonEvent;
    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy; stays null in tests
     * that never open it.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        // Preferences are emptied first, so each test starts as a first run unless it writes
        // preferences itself.
        clearPrefs();
        EventBus.getDefault().register(this);
    }

    /** SPUtils keeps its preferences across the tests' applications. */
    private static void clearPrefs() {
        for (String name : PREFS) {
            // clear(true) commits at once, so the next read sees the empty file.
            SPUtils.getInstance(name).clear(true);
        }
        SPUtils.getInstance().clear(true);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Unregistered before MainActivity is destroyed, matching the registration in setUp.
        EventBus.getDefault().unregister(this);
        if (mainController != null) {
            // its tabs leave EventBus
            mainController.pause().stop().destroy();
        }
        clearPrefs();
        TransferActivityTest.forgetHistoryDb();
        // Closed only when something in the test created the DBHelper instance.
        if (DBHelper.mInstance != null) {
            DBHelper.mInstance.closeDB();
        }
    }

    @Subscribe
    public void onHeaderButtons(HeaderButtonEvent event) {
        // Posted during start-up; the second test waits for it.
        headerButtonEvent = true;
    }

    @Test
    public void firstRunAsksOnceCopiesDatabasesOnceAndMainOpensEachTab() throws Exception {
        LogoActivity logo = launch(null);
        // The splash background is the start1 drawable.
        assertEquals(R.drawable.start1, shadowOf(logo.layout.getBackground()).getCreatedFromResId());
        File acCars = logo.getDatabasePath("ytcx_ac_cars.db");
        // On first launch both databases are installed before the EULA is answered.
        assertTrue(logo.getDatabasePath("ytcx.db").exists() && acCars.exists());
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        // Agreeing stores false under first in "eula", which is what stops the dialog on later
        // launches.
        eula.findViewById(R.id.eula_agree).performClick();
        assertFalse(SPUtils.getInstance("eula").getBoolean("first", true));
        // jumpView only exists once the splash has moved on, so the test waits before tapping it.
        until(() -> logo.jumpView != null);
        logo.jumpView.performClick();
        Intent main = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Second run: no dialog, the databases stay as they are.
        FileIOUtils.writeFileFromString(acCars, "kept");
        // The second launch shows no new dialog, since the recorded count stays one, and the
        // overwritten file still reads "kept", so nothing was copied again.
        LogoActivity second = launch(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("kept", FileIOUtils.readFile2String(acCars));
        until(() -> second.isFinishing());

        // Main is built from the intent the first splash started.
        MainActivity activity = openMain(main);
        assertEquals(ClearService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // No location permission: the bottom pop asks; automatic asks then wait 48 h, a user's tap always asks.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BottomSheetDialog));
        // With a bottom pop just shown, an automatic ask (false) adds no dialog while a user's ask
        // (true) shows one again.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.showPermissionBottomPop(false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        activity.showPermissionBottomPop(true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // Each tab, tapped in order, must show its own fragment type, found by the current tab
        // tag, and hide the one before.
        Class<?>[] pages = {NearbyFragment.class, LineSearchFragment.class, SitesMapFragment.class, TransferFragment.class, MineFragment.class};
        assertEquals(pages.length, tabs.getTabCount());
        Fragment previous = null;
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildTabViewAt(i).performClick();
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(activity.tabHost.getCurrentTabTag());
            assertTrue(pages[i].isInstance(page) && page.isVisible());
            assertTrue(previous == null || previous.isHidden());
            previous = page;
        }
        // switchToRoute moves to the 线路 tab and fills the line search box with the number.
        activity.switchToRoute("17");
        assertEquals("线路", activity.tabHost.getCurrentTabTag());
        assertEquals("17", ((EditText) activity.findViewById(R.id.line_search_edit)).getText().toString());
    }

    @Test
    public void startUpCallsStoreWhatTheServerSentAndTheOwnAdvertOpensItsTarget() throws Exception {
        // An outdated access token paired with a real refresh token from the server, so the
        // start-up refresh can succeed and replace "old".
        TokenUtils.saveToken("old", refToken());
        LogoActivity logo = launch(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.eula_agree).performClick();
        // One wait covers every start-up request: the database date 20240601, the header event,
        // the jump view, the saved pop advert and a new access token.
        until(() -> SPUtils.getInstance("dbVersion").getLong("lastRefreshDate", 0) == 20240601L && headerButtonEvent
                && logo.jumpView != null && SPUtils.getInstance().getString("main_pop_adv", null) != null
                && !"old".equals(TokenUtils.getAuthorize()));

        // The downloaded database, unzipped into the storage path, replaced the installed one, as
        // the equal lengths show.
        File unzipped = new File(BusApplication.getStrogePath(), "ytcx.db");
        assertEquals(unzipped.length(), logo.getDatabasePath("ytcx.db").length());
        // The alias comes from the naming data the server sent.
        assertEquals("佳世客(莱山店)", GreenDBUtil.getInstance().queryStationAlias("佳世客"));
        assertEquals(3600, SystemConfigUtil.getMainPopIntervel());
        // Five navigation buttons are stored as JSON, and the image of each was saved to its local
        // path.
        List<NearbyHeaderButton> buttons = new Gson().fromJson(SPUtils.getInstance("nav_config").getString("buttons"),
                new TypeToken<List<NearbyHeaderButton>>() { }.getType());
        assertEquals(5, buttons.size());
        for (NearbyHeaderButton button : buttons) {
            assertTrue(new File(button.getLocalPath()).exists());
        }
        // Two banner adverts are stored, the float ball is advert 105, and the pop advert 106 has
        // its image saved under its id.
        assertEquals(2, JsonParser.parseString(SPUtils.getInstance("adv_utils").getString("banner_images")).getAsJsonArray().size());
        assertTrue(SPUtils.getInstance("adv_utils").getString("floatball").contains("\"id\":105"));
        assertTrue(SPUtils.getInstance().getString("main_pop_adv").contains("\"id\":106"));
        assertTrue(new File(BusApplication.getTmpImagePath(), "main_pop_adv_106.png").exists());

        // 320x470 is closer to 1080x1920 (splash1, 192 px high) than to 1080x2340.
        ImageView advert = (ImageView) logo.topImageView.getChildAt(0);
        assertEquals(192, ((android.graphics.drawable.BitmapDrawable) advert.getDrawable()).getBitmap().getHeight());
        // The skip label counts down from 5 to 1.
        assertTrue(logo.jumpView.getText().toString().matches("跳过 [1-5]"));
        advert.performClick();
        // Tapping the own advert opens its target; the splash still ends afterwards and starts
        // MainActivity.
        assertEquals(NoticeListActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        until(() -> logo.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sdkSplashWithoutAdvertGoesOnAndMainFollowsThePushAction() throws Exception {
        // This config picks the platform source with splash_config at 100 percent and kj1 as
        // platform; splash_config's value is itself a JSON string, hence the escaped quotes.
        server.server().route("system/getSysConfig", call -> "{\"status\":1,\"data\":[{\"key\":\"ad_source_type_1\",\"value\":\"platform\"},"
                + "{\"key\":\"splash_config\",\"value\":\"{\\\"percent\\\":100}\"},{\"key\":\"splash_platform\",\"value\":\"kj1\"}]}");
        // Marked as agreed, so no EULA dialog stops the splash.
        SPUtils.getInstance("eula").put("first", false);
        long start = SystemClock.uptimeMillis();
        // The JMessageExtra push message carries an in-app action to notice_list, which
        // MainActivity acts on later.
        LogoActivity logo = launch("{\"n_extras\":{\"title\":\"公告\",\"action\":{\"eventType\":\"click\",\"schemeType\":\"inapp\","
                + "\"inappConfig\":{\"to\":\"notice_list\"}}}}");
        until(() -> logo.isFinishing());
        // The stand-in answered no ad: the splash went on before its 5 s limit, after sizing the SDK's area (85 %).
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        assertTrue(logo.topImageView.getLayoutParams().height > 0);
        // The platform is kept for this run until it is asked for anew.
        SystemConfigUtil.saveSystemParams(Collections.singletonList(new Gson().fromJson("{key:splash_platform,value:csj}", SystemParam.class)));
        assertEquals("kj1", BusApplication.getInstance().getCurrentPlatformType(false));
        assertEquals("csj", BusApplication.getInstance().getCurrentPlatformType(true));
        // csj asks its own SDK, which answers no ad too, and the start goes on.
        LogoActivity csj = launch(null);
        until(() -> csj.isFinishing());
        // A log under AD_CSJ shows that the csj path ran.
        assertFalse(ShadowLog.getLogsForTag("AD_CSJ").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(csj).getNextStartedActivity().getComponent().getClassName());
        // MainActivity is built from the push launch's intent and goes on to open
        // NoticeListActivity.
        Intent main = shadowOf(logo).getNextStartedActivity();
        MainActivity activity = openMain(main);
        assertEquals(NoticeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorsKeepTheOldValuesAndTheSplashStillEnds() throws Exception {
        // All seven start-up endpoints answer 500 with a plain-text body.
        for (String path : new String[]{"ad/getAdDataByColumnId", "ad/getOpenScreenAd", "station/getNamingData", "system/getSysConfig",
                "system/getDbConfig", "navigation/getNavigationData", "user/refreshToken"}) {
            server.server().route(path, call -> new BusServer.Reply(500, "text/plain", "error".getBytes(StandardCharsets.UTF_8)));
        }
        SPUtils.getInstance("eula").put("first", false);
        SPUtils.getInstance("adv_utils").put("banner_images", "old");
        SPUtils.getInstance("nav_config").put("buttons", "old");
        // Own ad source and a 60 s pop interval are stored before launch so that their survival
        // can be checked.
        SystemConfigUtil.saveSystemParams(new Gson().fromJson("[{\"key\":\"ad_source_type_1\",\"value\":\"own\"},"
                + "{\"key\":\"main_pop_interval\",\"value\":\"60\"}]", new TypeToken<List<SystemParam>>() { }.getType()));
        TokenUtils.saveToken("old", "ref");
        LogoActivity logo = launch(null);
        until(() -> logo.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        // The read default equals the expected value, so this passes when nothing was written or
        // 20201201 was kept.
        assertEquals(20201201L, SPUtils.getInstance("dbVersion").getLong("lastRefreshDate", 20201201));
        assertEquals("old", SPUtils.getInstance("adv_utils").getString("banner_images"));
        assertEquals("old", SPUtils.getInstance("nav_config").getString("buttons"));
        assertEquals(60, SystemConfigUtil.getMainPopIntervel());
        assertEquals("old", TokenUtils.getAuthorize());
    }

    /**
     * Kept in the field so tearDown destroys this activity.
     */
    private MainActivity openMain(Intent intent) {
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainController.get();
    }

    private LogoActivity launch(String pushMessage) {
        // Main action and launcher category, as the manifest's launcher entry starts the app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        if (pushMessage != null) {
            intent.putExtra("JMessageExtra", pushMessage);
        }
        return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
    }

    /** Runs the main looper with its clock in step with real time (network and Rx timers) until done, at most 20 s. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of a 50 ms sleep and a 50 ms clock advance: 20 s in both real and
        // looper time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("not reached", done.getAsBoolean());
    }

    /**
     * Logs in through the server with its own OkHttp client: asks for a code for the phone, logs
     * in with the code the server recorded, and returns data.refToken from the reply.
     */
    private String refToken() throws Exception {
        OkHttpClient http = new OkHttpClient();
        String base = server.server().baseUrl();
        http.newCall(new Request.Builder().url(base + "/user/sendVerifyCode?phone=13800000000").build()).execute().close();
        String login = http.newCall(new Request.Builder().url(base + "/user/login?phone=13800000000&code="
                + server.server().lastCode("13800000000")).build()).execute().body().string();
        return JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("refToken").getAsString();
    }
}
