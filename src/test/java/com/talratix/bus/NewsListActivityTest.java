/*
 * Robolectric tests for the news list, run against ServerRule's four type-b articles on channel 47
 * with a page size of two. They cover paging through the footer, pull refresh, retry after a
 * failed load, the banner gallery of type-a articles, row and banner clicks opening the detail,
 * storage of articles whose later pictures are empty, and the news-client button. They also cover
 * reopening the list and the push variant. Before each test the shared picture is put in the
 * memory cache so row drawing never touches disk. The helpers read the adapter's rows, titles and
 * footer, and simulate a pull.
 */
package com.talratix.bus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.db.NewsDataManager;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;
import com.talratix.bus.widget.AdvGallery;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class, instrumentedPackages = "com.umeng")
public class NewsListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Every article has the same picture: held in memory, no row reads a cache file still being written. */
    @Before
    public void holdPicture() {
        // Every article uses this one URL, so one 8 by 8 bitmap covers all rows.
        ImageService.getInstance().addBitmapToMemoryCache(server.server().baseUrl() + "/files/news.png",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Opens the list with two rows a page (the server has four articles of type b on channel 47). */
    private static NewsListActivity open(Class<? extends NewsListActivity> type) {
        // The page size is set after create, when contentView exists, and before start and resume
        // bring the list on screen.
        ActivityController<? extends NewsListActivity> c = Robolectric.buildActivity(type).create();
        c.get().contentView.setPageSize(2);
        return c.start().resume().visible().get();
    }

    private static int rows(NewsListActivity a) {
        return a.contentView.getListDataAdapter().getCount();
    }

    private static String title(NewsListActivity a, int row) {
        return ((NewsList) a.contentView.getListDataAdapter().getItem(row)).getTitle();
    }

    private static TextView footer(NewsListActivity a) {
        ListView list = a.contentView.getListView();
        ListAdapter adapter = list.getAdapter();
        // The last adapter item is the footer TextView; getView builds it fresh on each call, so
        // its text and visibility reflect the current state.
        return (TextView) adapter.getView(adapter.getCount() - 1, null, list);
    }

    /**
     * The same downward drag as in the detail test, at x = 100 from y = 10 to 400.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 100; y <= 400; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pagesLoadMoreAndPullRefreshBackToPageOne() throws Exception {
        NewsListActivity a = open(NewsListActivity.class);
        // Four articles at two a page: the first load gives two rows and leaves the footer visible
        // for more.
        ServerRule.await(() -> rows(a) == 2);
        assertEquals("市民广场站改造完成", title(a, 0));
        assertEquals(View.VISIBLE, footer(a).getVisibility());

        footer(a).performClick();
        ServerRule.await(() -> rows(a) == 4);
        assertEquals("公交卡券线上购买上线", title(a, 2));

        pullDown(a.contentView);
        // A pull refresh reloads only page one, so the list drops back from four rows to two.
        ServerRule.await(() -> rows(a) == 2);
        assertEquals("市民广场站改造完成", title(a, 0));

        a.contentView.clear();
        assertEquals(0, rows(a));
    }

    @Test
    public void storedArticleWhoseLaterPicturesAreEmptyLoads() {
        NewsDataManager manager = new NewsDataManager(BusApplication.getInstance());
        NewsList news = new NewsList();
        // One real picture followed by two empty ones; after a save and a query the third must
        // still read "" rather than being lost.
        NewsList.NewsListPic[] pics = {news.newaListPic(), news.newaListPic(), news.newaListPic()};
        pics[0].setPicurl("a.png");
        pics[1].setPicurl("");
        pics[2].setPicurl("");
        news.setG_pics(pics);
        manager.save(Collections.<ListData>singletonList(news));
        assertEquals("", ((NewsList) manager.query(new HashMap<>()).get(0)).getG_pics()[2].getPicurl());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        NewsListActivity a = open(NewsListActivity.class);
        ServerRule.await(() -> rows(a) == 2);
        // Loopback port 1 refuses the connection, so the footer switches to the retry text;
        // restoring the server and clicking again must load page two.
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1");
        footer(a).performClick();
        ServerRule.await(() -> "加载失败，点击重试".contentEquals(footer(a).getText()));
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, server.server().baseUrl());
        footer(a).performClick();
        ServerRule.await(() -> rows(a) == 4);
        assertEquals("公交卡券线上购买上线", title(a, 2));
    }

    @Test
    public void bannerShowsTypeAArticlesAndRowsOpenTheDetail() throws Exception {
        NewsListActivity a = open(NewsListActivity.class);
        AdvGallery gallery = a.galleryView.get_adv_Gallery();
        ServerRule.await(() -> gallery.getAdapter() != null && rows(a) == 2);
        // Two type-a articles give one radio mark each.
        assertEquals(2, ((RadioGroup) a.findViewById(R.id.home_advs_gallery_mark)).getChildCount());
        assertEquals("烟台新增三条公交专用道",
                ((TextView) a.findViewById(R.id.home_advs_gallery_text)).getText().toString());
        // Starts near the middle on the first banner, so it scrolls back to the last one.
        int start = gallery.getSelectedItemPosition();
        // With two banners, an even position shows the first one; stepping back by one gives an
        // odd position, for example 1001 from 1002, which shows the second banner (id 1005) and
        // checks mark 1.
        assertTrue(start > 1000 && start % 2 == 0);
        gallery.setSelection(start - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NewsList last = (NewsList) gallery.getSelectedItem();
        assertEquals(1005, last.getId());
        assertEquals(last.getTitle(), ((TextView) a.findViewById(R.id.home_advs_gallery_text)).getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.home_advs_gallery_mark).findViewById(1)).isChecked());

        // Clicking banner position 1 opens the detail with that article's id and its modifytime.
        gallery.performItemClick(null, 1, 1);
        Intent banner = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(1005, banner.getIntExtra("id", 0));
        assertEquals("2024-06-01 08:00:00", banner.getStringExtra("modifytime"));

        // list position 0 is the banner header
        ListView list = a.contentView.getListView();
        // Position 2 is the second article row, since position 0 is the header, and it opens
        // article 1003.
        list.performItemClick(null, 2, 2);
        assertEquals(1003, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void newsClientButtonOffersTheDownloadWhenNotInstalled() {
        NewsListActivity a = open(NewsListActivity.class);
        // With no news client installed, the button shows a toast and starts an ACTION_VIEW intent
        // for the client download.
        a.getMoreButton().performClick();
        assertEquals("您还没有安装示例在线客户端", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://downloads.example/newsclient.apk", view.getDataString());
    }

    @Test
    public void reopeningWithinThirtyMinutesStillShowsTheList() throws Exception {
        // This opening keeps the default page size, so all four articles fit on one page.
        ActivityController<NewsListActivity> first = Robolectric.buildActivity(NewsListActivity.class).setup();
        ServerRule.await(() -> rows(first.get()) == 4);
        first.pause().stop().destroy();

        // A second instance built after the first is destroyed must also reach four rows.
        NewsListActivity again = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        ServerRule.await(() -> rows(again) == 4);
    }

    @Test
    public void pushOpensTheSameLatestNewsList() throws Exception {
        // NewNewsListActivity is the list that push opens; it must show the same rows and banner
        // under the title "新闻资讯".
        NewsListActivity a = open(NewNewsListActivity.class);
        ServerRule.await(() -> rows(a) == 2);
        assertEquals("新闻资讯", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
        assertTrue(a.galleryView.isShown());
    }
}
