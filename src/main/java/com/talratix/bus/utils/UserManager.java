/*
 * Saves the user-center user as Gson JSON under key user. apply writes in the background, and a
 * null user is stored as the text null.
 */
package com.talratix.bus.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.talratix.bus.entity.UserEntity;

/**
 * 用户中心（Ucenter）登录的用户，以 JSON 存于 SharedPreferences "user"。
 */
public class UserManager {

    public static void saveUser(Context context, UserEntity user) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(user)).apply();
    }
}
