/*
 * Stores the shop user as Gson JSON under one key in the shop_user preferences and reads it back;
 * saving null removes the key.
 */
package com.talratix.bus.shop.utils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.talratix.bus.shop.entity.ShopUserEntity;

/**
 * 本地保存的商城用户（JSON 存于 SP "shop_user"）。
 */
public class UserUtils {

    private static final String KEY = "user";

    /** user 为 null 时清除。 */
    public static void saveUser(ShopUserEntity user) {
        if (user == null) {
            SPUtils.getInstance("shop_user").remove(KEY);
        } else {
            SPUtils.getInstance("shop_user").put(KEY, new Gson().toJson(user));
        }
    }

    public static ShopUserEntity getUser() {
        // The null default means a user who was never saved, or was cleared, comes back as null
        // without any parsing.
        String json = SPUtils.getInstance("shop_user").getString(KEY, null);
        return json == null ? null : new Gson().fromJson(json, ShopUserEntity.class);
    }
}
