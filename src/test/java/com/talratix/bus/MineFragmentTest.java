/*
 * Exercises the mine tab inside MainActivity against the ServerRule back-end: notices and banners
 * loading, banners and shortcuts that need a login first, token refresh, a failed load with retry,
 * and the service grid's targets. Every test starts logged out. openMine builds MainActivity and
 * switches to the tab. The helpers drain the main looper before they read started intents or click
 * rows, and logIn drives LoginNewActivity with the code the server issued. Screens other than
 * login are checked by their intents, not launched.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.newentity.Notice;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.main.ShopMainActivity;
import com.talratix.bus.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by openMine; next() reads started intents from this activity, so openMine must run
     * first.
     */
    private MainActivity main;

    @Before
    public void logOut() throws Exception {
        Clicks.enable();
        // Logged out, so the username slot shows 注册/登录 until a test logs in.
        TokenUtils.logout();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MineFragment openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab and its fragment share the tag 我的.
        main.tabHost.setCurrentTabByTag("我的");
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
    }

    private Intent next() {
        // Drains the looper first, so that starts queued as posted work have happened before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Idles first so the adapter has bound its rows; findViewHolderForAdapterPosition returns null
     * for a position that is not laid out.
     */
    private static void click(androidx.recyclerview.widget.RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Logs in on the screen jumpToLogin opened. */
    private void logIn(Intent loginIntent, String phone) throws Exception {
        // Built from the given intent so the screen keeps its extras; after it finishes, the tests
        // expect the target the login was gating to start.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, loginIntent).setup().get();
        login.loginnewTel.setText(phone);
        login.loginAgreementCheckbox.setChecked(true);
        login.loginnewNext.performClick();
        ServerRule.await(() -> login.loginnewCode.isShown());
        login.loginnewCode.setText(server.server().lastCode(phone));
        login.loginnewNext.performClick();
        ServerRule.await(login::isFinishing);
    }

    private static void clickBanner(com.youth.banner.Banner banner) {
        // Drains the looper so the banner has its pages, then clicks the first child of its first
        // child view.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void bannersAndNoticesShowAndLoginLetsTheBannerGoOn() throws Exception {
        MineFragment mine = openMine();
        assertEquals("注册/登录", mine.mineUsername.getText().toString());
        // Polls because the notices and both banner blocks fill in from network callbacks.
        ServerRule.await(() -> mine.newsListAdapter.getData().size() == 3
                && mine.mineBannerLayout.isShown() && mine.mineBanner2Layout.isShown());

        click(mine.mineNewsRecycler, 0);
        Intent detail = next();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes its Notice as a serializable extra.
        assertEquals(3, ((Notice) detail.getSerializableExtra("notice")).getId());

        // Banner 1 leads to the shop, which needs a login first.
        clickBanner(mine.mineAdvbanner);
        Intent login = next();
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        logIn(login, "13800005555");
        // Once logged in, the screen the banner was gating starts.
        Intent shop = next();
        assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(0, shop.getIntExtra("tab", -1));
        // The phone is shown with its middle four digits masked: 13800005555 becomes 138****5555.
        assertEquals("138****5555", mine.mineUsername.getText().toString());
        assertEquals("普通用户", mine.mineUsertel.getText().toString());

        clickBanner(mine.mineAdvbanner2);
        // The second banner's target starts asynchronously; peek waits for it without removing it,
        // so next() can still take it.
        ServerRule.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("1", next().getStringExtra("active_id"));
        // Each close button hides its banner block with GONE.
        mine.mineBannerClose.performClick();
        mine.mineBanner2Close.performClick();
        assertEquals(View.GONE, mine.mineBannerLayout.getVisibility());
        assertEquals(View.GONE, mine.mineBanner2Layout.getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedOrLeadsToLogin() throws Exception {
        MineFragment mine = openMine();
        // The avatar leads to login while logged out.
        mine.mineAvator.performClick();
        logIn(next(), "13800006666");
        // An expiry of 0 marks the access token as expired, so the orders shortcut has to refresh
        // it before it opens anything.
        SPUtils.getInstance("token").put("authorize_expire", 0L);
        mine.mineDingdan.performClick();
        // Polls isRefTokenExpired until it reads false, after which the orders screen has been
        // started with tab 1.
        ServerRule.await(() -> !TokenUtils.isRefTokenExpired());
        Intent orders = next();
        assertEquals(1, orders.getIntExtra("tab", -1));

        // A token the server does not know, also marked expired, so the refresh fails and a dialog
        // offers to log in again.
        TokenUtils.saveToken("stale", "unknown");
        SPUtils.getInstance("token").put("authorize_expire", 0L);
        mine.mineKaquan.performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginNewActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void failedNoticesOfferRetryAndServiceGridOpensItsTargets() throws Exception {
        // Keeps the real server address to restore later; nothing listens on port 1 of localhost
        // here, so the notice load fails.
        String base = System.getProperty("bus.server");
        System.setProperty("bus.server", "http://127.0.0.1:1");
        MineFragment mine = openMine();
        // The retry view sits in the list's empty view, so it is searched for under the recycler.
        ServerRule.await(() -> {
            View retry = mine.mineNewsRecycler.findViewById(R.id.empty_retry);
            return retry != null && retry.isShown();
        });
        assertEquals("加载失败", ((TextView) mine.mineNewsRecycler.findViewById(R.id.empty_text)).getText().toString());
        // Restored before retry is tapped, so the reload reaches the server and fills in all three
        // notices.
        System.setProperty("bus.server", base);
        mine.mineNewsRecycler.findViewById(R.id.empty_retry).performClick();
        ServerRule.await(() -> mine.newsListAdapter.getData().size() == 3);

        // Grid position 1 opens a web page with the url extra.
        click(mine.mineServiceRecycler, 1);
        assertEquals("http://deals.example/", next().getStringExtra("url"));
        click(mine.mineServiceRecycler, 4);
        assertEquals(com.example.jiaodong.tianqi.TianQiMainActivity.class.getName(), next().getComponent().getClassName());
        click(mine.mineServiceRecycler, 2);
        click(mine.mineServiceRecycler, 6);
        // Position 6 shows a toast starting with 分享：.
        assertTrue(Toasts.latest().startsWith("分享："));
        click(mine.mineServiceRecycler, 7);
        // Position 7 leads to an UpdateDialog once its check returns.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        mine.mineToolbarSetting.performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        mine.mineNewsMore.performClick();
        assertEquals(NoticeListActivity.class.getName(), next().getComponent().getClassName());
    }
}
