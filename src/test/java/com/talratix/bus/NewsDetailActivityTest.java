/*
 * Robolectric tests for the article detail screen against the local server from ServerRule. They
 * cover the article shown through the bundled mobile.html and its "news" JavaScript interface, and
 * image download handed back to the page. They also cover the comment drawer's paging, pull
 * refresh and back handling, the failed comment load, and writing a comment through
 * CommentActivity. Comments are seeded with comment, which posts synchronously, so the server
 * already holds them before open builds the screen and waits for mobile.html. rows and row read
 * the drawer's comment list.
 */
package com.talratix.bus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.entity.CommentList;
import com.talratix.bus.entity.NewsDetail;
import com.talratix.bus.widget.CommentSlidingDrawer;
import com.talratix.bus.widget.MySlidingDrawer;
import com.talratix.http.HttpService;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class, instrumentedPackages = "com.umeng")
public class NewsDetailActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * setup() returning is not enough: the web view loads mobile.html afterwards, so this waits
     * until that URL is the last one loaded.
     */
    private static NewsDetailActivity open(int id) throws Exception {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        ServerRule.await(() -> "file:///android_asset/mobile.html".equals(shadowOf(a.webView).getLastLoadedUrl()));
        return a;
    }

    /**
     * synCallService blocks until the server answers, so the comment exists before any screen asks
     * for it.
     */
    private static void comment(int aid, String text) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("aid", String.valueOf(aid));
        p.put("content", text);
        HttpService.getInstance().synCallService("Data/commitComment/", p, 10);
    }

    private static ListView comments(NewsDetailActivity a) {
        return a.getCommentSld().getCommentPullDownView().getListView();
    }

    private static int rows(NewsDetailActivity a) {
        ListView list = comments(a);
        // Returns -1 while no adapter is set, so waits such as rows == 10 stay false until the
        // list is bound; footer views are subtracted so only comment rows count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String row(NewsDetailActivity a, int i) {
        return ((CommentList) comments(a).getAdapter().getItem(i)).getContent();
    }

    @Test
    public void showsTheArticleThroughMobileHtmlWithItsImages() throws Exception {
        comment(1006, "好消息");
        NewsDetailActivity a = open(1006);
        ShadowWebView web = shadowOf(a.webView);
        // The activity registers a NewsDetail under "news"; its content must have each img
        // rewritten to the local icon.png, with the server picture kept in realUrl.
        NewsDetail news = (NewsDetail) web.getJavascriptInterface("news");
        assertEquals("烟台新增三条公交专用道", news.getTitle());
        String img = server.server().baseUrl() + "/files/news.png";
        assertTrue(news.getContent().contains("src=\"icon.png\" realUrl=\"" + img + "\""));
        // One comment was posted for article 1006, so the follow count reads "1".
        assertEquals("1", a.getCommentSld().getFollowTextView().getText().toString());
        assertEquals("每日新闻", ((android.widget.TextView) a.findViewById(R.id.header_title)).getText().toString());

        // Robolectric does not finish page loads by itself, so onPageFinished is called directly
        // to start the image download.
        web.getWebViewClient().onPageFinished(a.webView, a.htmlUrl);
        String local = ImageService.getInstance().changeToLocalName(img);
        // the image is stored under its local name, then handed to refreshImg
        ServerRule.await(() -> new File(local).exists());
        ServerRule.await(() -> web.getLastLoadedUrl().startsWith("javascript:refreshImg("));
    }

    @Test
    public void drawerListsAndPagesCommentsRefreshGoesBackToPageOneAndBackClosesIt() throws Exception {
        // Twelve comments, and the first wait shows a page holds ten, so all of them need two
        // pages.
        for (int i = 1; i <= 12; i++) {
            comment(1005, "评论" + i);
        }
        NewsDetailActivity a = open(1005);
        MySlidingDrawer drawer = a.findViewById(R.id.comment_sld);
        drawer.open();
        // the first page is listed once, newest first
        ServerRule.await(() -> rows(a) == 10);
        assertEquals("评论12", row(a, 0));

        ListView list = comments(a);
        // The last adapter item is the load-more footer; clicking it fetches page two, giving 12
        // rows with the oldest, "评论1", at index 11.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ServerRule.await(() -> rows(a) == 12);
        assertEquals("评论1", row(a, 11));

        comment(1005, "评论13");
        // A thirteenth comment is posted after both pages are shown; the pull-down refresh must
        // then put it at the top.
        pull(a.getCommentSld().getCommentPullDownView());
        ServerRule.await(() -> rows(a) == 13);
        assertEquals("评论13", row(a, 0));

        // The first back press closes the open drawer and must not finish the activity; two
        // seconds of main-looper time let the close complete before checking.
        a.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(drawer.isOpened());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Simulates a drag at x = 50 from y = 5 down to y = 400 in steps of 100, all events sharing
     * one timestamp.
     */
    private static void pull(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 100; y <= 400; y += 100) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void failedCommentLoadHidesTheLoadingBar() throws Exception {
        NewsDetailActivity a = open(1004);
        // The article is already loaded; pointing ServerRedirectInterceptor at port 1 on loopback
        // makes only the later comment request fail to connect.
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1");
        a.<MySlidingDrawer>findViewById(R.id.comment_sld).open();
        CommentSlidingDrawer sld = a.getCommentSld();
        ServerRule.await(() -> sld.findViewById(R.id.badNet).getVisibility() == View.VISIBLE);
        // Once the bad-network view shows, the loading bar must be gone rather than left spinning.
        assertEquals(View.GONE, sld.findViewById(R.id.loadingbar).getVisibility());
    }

    @Test
    public void writeCommentPostsItAndReportsTheServerStatus() throws Exception {
        NewsDetailActivity a = open(1004);
        a.<MySlidingDrawer>findViewById(R.id.comment_sld).open();
        ServerRule.await(() -> rows(a) == 1); // the "no comments yet" row

        CommentSlidingDrawer sld = a.getCommentSld();
        // The write button starts CommentActivity for a result under COMMENT_REQUEST_CODE.
        sld.getWriteButton().performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CommentSlidingDrawer.COMMENT_REQUEST_CODE, started.requestCode);

        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        EditText text = c.findViewById(R.id.comment_content);
        c.findViewById(R.id.pub_button).performClick();
        // Publishing empty content shows a toast; the activity is then given text and published
        // again.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        text.setText("站台很漂亮");
        c.findViewById(R.id.pub_button).performClick();
        ServerRule.await(c::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // The result is fed back by hand, and the single placeholder row must become the new
        // comment.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        ServerRule.await(() -> rows(a) == 1 && comments(a).getAdapter().getItem(0) != null);
        assertEquals("站台很漂亮", row(a, 0));

        // A second CommentActivity sends the same text, which the server rejects as a duplicate;
        // the activity must stay open.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        again.<EditText>findViewById(R.id.comment_content).setText("站台很漂亮");
        again.findViewById(R.id.pub_button).performClick();
        ServerRule.await(() -> "发表内容重复".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
