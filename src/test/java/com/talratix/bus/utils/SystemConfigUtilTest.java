/*
 * Fetches the system parameter list from the ServerRule back-end at the same address LogoActivity
 * uses and saves it through SystemConfigUtil. It then reads typed values back. A second save then
 * shows that a new list replaces the old one and that unreadable values count as unset.
 */
package com.talratix.bus.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.bus.BusApplication;
import com.talratix.bus.ServerRule;
import com.talratix.bus.newentity.SystemParam;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class SystemConfigUtilTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The anonymous TypeToken subclass keeps the List's element type, which a plain List.class
     * would lose, so Gson builds SystemParam objects.
     */
    private static List<SystemParam> params(String json) {
        return new Gson().fromJson(json, new TypeToken<List<SystemParam>>() {}.getType());
    }

    @Test
    public void readsServedParamsAndReplacesThem() throws Exception {
        // 与 LogoActivity.getSystemParams 相同的地址和解析
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerRedirectInterceptor()).build();
        String body = client.newCall(new Request.Builder()
                .url("http://api1.busline.example:81/ytbus/public/api.php/v10/system/getSysConfig").build())
                .execute().body().string();
        // The response wraps the list in a data member, and that member's JSON text is parsed
        // again as the parameter list.
        SystemConfigUtil.saveSystemParams(params(JsonParser.parseString(body).getAsJsonObject().get("data").toString()));
        assertEquals("own", SystemConfigUtil.getAdSourceType(1));
        // Ad sources 1 and 11 read own from the served list, and an unconfigured source such as 2
        // gives an empty string.
        assertEquals("own", SystemConfigUtil.getAdSourceType(11));
        assertEquals("", SystemConfigUtil.getAdSourceType(2));
        assertEquals(0, SystemConfigUtil.getSplashConfig().getPercent());
        assertEquals(3600, SystemConfigUtil.getMainPopIntervel());

        // 新的参数表整体替换旧的；无法解析的值按未配置处理
        SystemConfigUtil.saveSystemParams(params("[{\"key\":\"ad_source_type_5\",\"value\":\"platform\"},"
                + "{\"key\":\"splash_config\",\"value\":\"{bad\"},{\"key\":\"main_pop_interval\",\"value\":\"soon\"}]"));
        // Source 1 is gone after the replacement rather than kept from the first list.
        assertEquals("", SystemConfigUtil.getAdSourceType(1));
        assertEquals("platform", SystemConfigUtil.getAdSourceType(5));
        // A splash value that is not JSON gives null, and a non-numeric interval gives 0, the same
        // as when it is absent.
        assertNull(SystemConfigUtil.getSplashConfig());
        assertEquals(0, SystemConfigUtil.getMainPopIntervel());
    }
}
