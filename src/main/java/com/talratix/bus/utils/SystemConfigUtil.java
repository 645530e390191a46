/*
 * Keeps server system parameters as strings in one preferences file, and reads typed settings back
 * from it.
 */
package com.talratix.bus.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talratix.bus.newentity.SplashConfig;
import com.talratix.bus.newentity.SystemParam;

import java.util.List;

/**
 * 后台下发的系统参数（getSysConfig），保存在 SP "system_config"，键即参数名。
 */
public class SystemConfigUtil {

    private static SPUtils sp() {
        return SPUtils.getInstance("system_config");
    }

    /** 整表替换：后台不再下发的参数随之清除。 */
    public static void saveSystemParams(List<SystemParam> params) {
        // Clearing comes first even for a null list, which leaves the store empty.
        sp().clear();
        if (params == null) {
            return;
        }
        for (SystemParam param : params) {
            // Each value is stored as the given string, and a repeated key keeps the last value.
            sp().put(param.getKey(), param.getValue());
        }
    }

    /** 广告位的来源："own" 自有广告，"platform" 广告 SDK；未配置时为 ""。 */
    public static String getAdSourceType(int slot) {
        return sp().getString("ad_source_type_" + slot, "");
    }

    /** 开屏配置；未配置或无法解析时为 null。 */
    public static SplashConfig getSplashConfig() {
        try {
            // A missing entry passes null to Gson, which returns null. Malformed JSON throws
            // JsonParseException, which is caught below.
            return new Gson().fromJson(sp().getString("splash_config", null), SplashConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** 开屏广告 SDK 的平台名（"kj1"、"csj" 等）；未配置时为 ""。 */
    public static String getSplashPlatform() {
        return sp().getString("splash_platform", "");
    }

    /** 首页弹窗广告的最短间隔（秒）；未配置时为 0。 */
    public static long getMainPopIntervel() {
        String value = sp().getString("main_pop_interval", "");
        try {
            // Whitespace is trimmed, so " 300 " reads as 300. Text that is not a number, such as
            // "5m", falls to the catch and gives 0.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
