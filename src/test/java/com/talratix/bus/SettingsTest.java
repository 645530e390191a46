package com.talratix.bus;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.utils.UserUtils;
import com.talratix.bus.shop.entity.ShopUserEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private LoginEvent event;

    @Subscribe
    public void onLogin(LoginEvent e) {
        event = e;
    }

    private static String started() {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void settingsAreStoredWhereTheAppReadsThem() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) a.findViewById(R.id.settings_push)).setChecked(false);
        assertFalse(a.getSharedPreferences("push", 0).getBoolean("push_on_off", true));
        ((Switch) a.findViewById(R.id.settings_3g_image)).setChecked(true);
        assertTrue(BusApplication.getInstance().disable3GLoadImage());
        TextView nearby = a.findViewById(R.id.settings_nearby);
        assertEquals("附近站点范围：1000米", nearby.getText().toString());
        nearby.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(0);
        assertEquals(500, a.getSharedPreferences("nearby_setting", 0).getInt("value", 0));
        assertEquals("附近站点范围：500米", nearby.getText().toString());
        a.findViewById(R.id.settings_privacy).performClick();
        assertEquals(YinsiActivity.class.getName(), started());
        ((Switch) a.findViewById(R.id.settings_3g_image)).setChecked(false);
    }

    @Test
    public void logOutClearsTokenAndUser() {
        TokenUtils.saveToken("a", "r");
        UserUtils.saveUser(new com.google.gson.Gson().fromJson("{\"phone\":\"13800001111\"}", ShopUserEntity.class));
        EventBus.getDefault().register(this);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.settings_logout).performClick();
        EventBus.getDefault().unregister(this);
        assertFalse(TokenUtils.isLogin());
        assertNull(UserUtils.getUser());
        assertTrue(event.isLogout());
        assertFalse(a.findViewById(R.id.settings_logout).isShown());
    }

    @Test
    public void webScreensShowTitleAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebActivity.class)
                .putExtra("url", "http://deals.example/").putExtra("title", "本周钜惠").putExtra("share", true);
        NewWebActivity web = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get();
        assertEquals("本周钜惠", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertEquals("http://deals.example/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.web_share).performClick();
        assertEquals("分享：本周钜惠\nhttp://deals.example/", ShadowToast.getTextOfLatestToast());

        Haiwei365WebActivity haiwei = Robolectric.buildActivity(Haiwei365WebActivity.class).setup().get();
        assertEquals("海威365", ((TextView) haiwei.findViewById(R.id.web_title)).getText().toString());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.privacyCloseButton.performClick();
        assertTrue(privacy.isFinishing());
    }
}
