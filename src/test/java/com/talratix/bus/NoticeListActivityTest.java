/*
 * Robolectric tests for the notice list and detail screens against ServerRule's three notices.
 * They cover listing and opening a notice, routing a notice that carries an action through
 * TransferActivity, loading the detail by id, and the failure toast after a failed list load. html
 * runs the main looper, then returns the HTML that the detail passed to loadDataWithBaseURL.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice list pages through the server's notices; a notice shows its title, time and body. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static String html(NoticeDetailActivity a) {
        // Runs posted work first, so the data read is the one the detail has just loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) a.webView.getView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listsNoticesAndOpensOne() throws Exception {
        NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        // Three notices, newest first, so id 3 leads and the page counter stays at 1.
        ServerRule.await(() -> a.adapter.getData().size() == 3);
        assertEquals(3, a.adapter.getData().get(0).getId());
        assertEquals(1, a.page);
        // fewer than a page: no more to load
        assertFalse(a.noticeRefresh.autoLoadMore());

        // measure(0, 0) is an unspecified measure, and the layout to 480 by 800 then creates the
        // row views that getChildAt returns.
        a.noticelistRecycler.measure(0, 0);
        a.noticelistRecycler.layout(0, 0, 480, 800);
        a.noticelistRecycler.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // notice 1 carries an action: it goes through JumpUtils instead
        a.noticelistRecycler.getChildAt(2).performClick();
        // This start goes through the application context rather than the activity, so it is read
        // from the application's shadow.
        assertEquals(TransferActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        NoticeDetailActivity d = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        // The detail builds its HTML from the notice carried in the intent: title in h3, time in a
        // grey paragraph, then the body.
        assertEquals("<h3>17路临时绕行通知</h3><p style=\"color:#999999\">2024-06-03 08:00:00</p>"
                + "<p>因市民广场周边道路施工，6月3日至6月30日17路公交在迎春小区至市政府区间临时绕行，沿途站点不变。</p>", html(d));
    }

    @Test
    public void detailByIdAsksTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class).putExtra("id", "2");
        NoticeDetailActivity d = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        ServerRule.await(() -> shadowOf((WebView) d.webView.getView()).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(d).startsWith("<h3>端午节公交运营时间调整</h3>"));

        // Reuses the intent with an id the server doesn't know; that detail must show the "公告不存在"
        // toast.
        intent.putExtra("id", "99");
        Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup();
        ServerRule.await(() -> "公告不存在".equals(Toasts.latest()));
    }

    @Test
    public void listReportsAFailedLoad() throws Exception {
        // With the server stopped before the activity is built, the first list load fails.
        server.server().stop();
        NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ServerRule.await(() -> "加载失败".equals(Toasts.latest()));
        assertTrue(a.adapter.getData().isEmpty());
        // the refresh is over, so a new pull starts another one; its failure comes before the test ends
        ShadowToast.reset();
        // autoRefresh returns true only when a new refresh actually starts.
        assertTrue(a.noticeRefresh.autoRefresh());
        ServerRule.await(() -> "加载失败".equals(Toasts.latest()));
    }
}
