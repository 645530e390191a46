package com.talratix.bus;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.talratix.bus.push.IntentService;
import com.talratix.bus.widget.AdvDialog;
import com.talratix.http.HttpService;
import com.talratix.http.HttpServiceHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class, instrumentedPackages = "com.umeng")
public class NewsServicesTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static final String NEWS = "{\"type\":\"news\",\"id\":\"1006\",\"title\":\"烟台新增三条公交专用道\","
            + "\"summary\":\"迎春大街设置公交专用道\"}";

    private static List<Notification> pushNews() {
        IntentService service = Robolectric.setupService(IntentService.class);
        service.onReceiveMessageData(service, new GTTransmitMessage(NEWS.getBytes(StandardCharsets.UTF_8)));
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushShowsANotificationOpeningMainListAndArticlePage() {
        List<Notification> posted = pushNews();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("烟台新增三条公交专用道", n.extras.getString(Notification.EXTRA_TITLE));
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NewNewsListActivity.class.getName(), stack[1].getComponent().getClassName());
        Intent web = stack[2];
        assertEquals(NewWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.server().baseUrl() + "/newstop/V10/News/view?newsid=1006", web.getStringExtra("url"));
        assertEquals("最新资讯", web.getStringExtra("title"));
    }

    @Test
    public void pushSwitchedOffShowsNothing() {
        RuntimeEnvironment.getApplication().getSharedPreferences("push", 0).edit()
                .putBoolean("push_on_off", false).commit();
        assertTrue(pushNews().isEmpty());
    }

    @Test
    public void clearServiceDeletesTemporaryFilesOlderThanThirtyDays() throws Exception {
        BusApplication app = BusApplication.getInstance();
        File oldImage = new File(BusApplication.getTmpImagePath(), "old.png");
        File newImage = new File(BusApplication.getTmpImagePath(), "new.png");
        File oldNews = new File(app.getTmpNewsPath(), "old.html");
        for (File f : new File[]{oldImage, newImage, oldNews}) {
            assertTrue(f.createNewFile());
        }
        long old = System.currentTimeMillis() - 31 * 86400000L;
        oldImage.setLastModified(old);
        oldNews.setLastModified(old);

        Robolectric.buildService(ClearService.class).create().startCommand(0, 1);
        ServerRule.await(() -> !oldImage.exists() && !oldNews.exists());
        assertTrue(newImage.exists());
    }

    @Test
    public void advDialogShowsItsPictureAndRunsItsButtons() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        boolean[] clicked = new boolean[1];
        AdvDialog dialog = new AdvDialog(host, R.style.AdvDialog, picture, v -> clicked[0] = true, null);
        dialog.show();
        ImageView img = dialog.findViewById(R.id.adv_img);
        assertEquals(picture, ((BitmapDrawable) img.getDrawable()).getBitmap());
        img.performClick();
        assertTrue(clicked[0]);
        dialog.findViewById(R.id.adv_close_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void httpServiceReportsAServerErrorOnTheMainThread() throws Exception {
        Exception[] error = new Exception[1];
        HttpService.getInstance().callService("Data/noSuchService/", new HashMap<>(), new HttpServiceHandler() {
            @Override
            public void onHttpServiceError(Exception e) {
                assertEquals(android.os.Looper.getMainLooper(), android.os.Looper.myLooper());
                error[0] = e;
            }
        }, 10);
        ServerRule.await(() -> error[0] != null);
        assertTrue(error[0] instanceof HttpService.ServerException);
    }
}
