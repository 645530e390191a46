/*
 * Robolectric tests for the push IntentService, driven as the Getui SDK drives it. push sets up
 * the service, feeds each payload to onReceiveMessageData as a GTTransmitMessage of UTF-8 bytes,
 * and returns every notification then posted. The tests check the notification's title and back
 * stack, the push switch in preferences, and payloads that must post nothing.
 */
package com.talratix.bus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.talratix.bus.push.IntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Getui service as the push SDK calls it: a payload message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class, instrumentedPackages = "com.umeng")
public class PushTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A news payload: type "news", article id 1006, title and summary.
     */
    private static final String NEWS = "{\"type\":\"news\",\"id\":\"1006\",\"title\":\"烟台新增三条公交专用道\","
            + "\"summary\":\"迎春大街设置公交专用道\"}";

    private static List<Notification> pushNews() {
        return push(NEWS);
    }

    private static List<Notification> push(String... payloads) {
        IntentService service = Robolectric.setupService(IntentService.class);
        for (String payload : payloads) {
            service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        }
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushShowsANotificationOpeningMainListAndArticlePage() {
        List<Notification> posted = pushNews();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("烟台新增三条公交专用道", n.extras.getString(Notification.EXTRA_TITLE));
        // The content intent holds a stack of three intents, with MainActivity at the bottom,
        // NewNewsListActivity above it and NewWebActivity on top.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NewNewsListActivity.class.getName(), stack[1].getComponent().getClassName());
        Intent web = stack[2];
        assertEquals(NewWebActivity.class.getName(), web.getComponent().getClassName());
        // The web page URL is the server base followed by the article view path with newsid set to
        // the payload id.
        assertEquals(server.server().baseUrl() + "/newstop/V10/News/view?newsid=1006", web.getStringExtra("url"));
        assertEquals("最新资讯", web.getStringExtra("title"));
    }

    @Test
    public void pushSwitchedOffShowsNothing() {
        // Setting push_on_off to false in the "push" preferences must suppress the notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("push", 0).edit()
                .putBoolean("push_on_off", false).commit();
        assertTrue(pushNews().isEmpty());
    }

    @Test
    public void pushWithoutTypeOrEmptyIsDropped() {
        // A payload with no type and an empty payload each must post nothing.
        assertTrue(push("{\"id\":\"1006\",\"title\":\"t\"}", "").isEmpty());
    }
}
