/*
 * Keeps the login tokens in the "token" preferences file and renews them. saveToken writes the
 * authorize value, the refresh token and an expiry time. isLogin and isRefTokenExpired read these
 * values back, and logout wipes the whole file. refreshUserToken sends the stored refresh token
 * through ServiceApi and stores the returned pair with saveToken, which restarts the expiry. The
 * card list and goods detail screens check isRefTokenExpired first and run their own request from
 * the callback.
 */
package com.talratix.bus.shop.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.JDActivity;
import com.talratix.bus.shop.entity.TokenEntity;
import com.talratix.bus.shop.utils.UserUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 登录令牌：authorize 随请求发送，有效 2 小时；过期后用 refToken（30 天）换新的 authorize。
 */
public class TokenUtils {

    /**
     * Two hours in milliseconds: 2 × 3600 × 1000 = 7,200,000.
     */
    private static final long AUTHORIZE_TTL = 2 * 3600 * 1000L;

    public interface OnTokenRefreshCallback {
        void onTokenRefreshed(boolean success);
    }

    /**
     * Every read and write goes through this one named file, so logout's clear removes the two
     * tokens and the expiry together.
     */
    private static SPUtils sp() {
        return SPUtils.getInstance("token");
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getAuthorize());
    }

    /** authorize 已过期，须先用 refToken 刷新。 */
    public static boolean isRefTokenExpired() {
        // The default of 0 makes this true when no expiry was ever saved or after logout, so a
        // user who never logged in counts as expired.
        return System.currentTimeMillis() >= sp().getLong("authorize_expire", 0);
    }

    public static String getAuthorize() {
        return sp().getString("authorize", null);
    }

    public static void saveToken(String authorize, String refToken) {
        sp().put("authorize", authorize);
        sp().put("ref_token", refToken);
        // The expiry counts from the moment of saving; saving at 1,000,000 ms sets it to
        // 8,200,000.
        sp().put("authorize_expire", System.currentTimeMillis() + AUTHORIZE_TTL);
    }

    /** 退出登录：清除令牌和本地用户。 */
    public static void logout() {
        sp().clear();
        UserUtils.saveUser(null);
    }

    public static void refreshUserToken() {
        refreshUserToken(null, false, null);
    }

    public static void refreshUserToken(OnTokenRefreshCallback callback) {
        refreshUserToken(null, false, callback);
    }

    /** 用 refToken 换新的 authorize；activity 不为 null 时请求随它结束，showHud 时显示加载框。 */
    public static void refreshUserToken(final JDActivity activity, final boolean showHud, final OnTokenRefreshCallback callback) {
        String refToken = sp().getString("ref_token", null);
        // With no refresh token, no request is made and the callback, if given, gets false at
        // once.
        if (TextUtils.isEmpty(refToken)) {
            if (callback != null) {
                callback.onTokenRefreshed(false);
            }
            return;
        }
        ServiceApi.with(activity).refreshToken(refToken).subscribe(new Observer<BaseResponse<TokenEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (showHud && activity != null) {
                    activity.showProgressHUD("加载中...");
                }
            }

            @Override
            public void onNext(BaseResponse<TokenEntity> response) {
                // Both tokens are replaced and the two-hour window restarts before the callback
                // runs, so getAuthorize and isRefTokenExpired already reflect the new pair inside
                // the callback.
                saveToken(response.data.getAuthorize(), response.data.getRefToken());
                finish(true);
            }

            @Override
            public void onError(Throwable e) {
                finish(false);
            }

            @Override
            public void onComplete() {
            }

            // Success and failure share this step, so the loading box is dismissed and the
            // callback is told in both cases; onComplete adds nothing.
            private void finish(boolean success) {
                if (showHud && activity != null) {
                    activity.dismissProgressHUD();
                }
                if (callback != null) {
                    callback.onTokenRefreshed(success);
                }
            }
        });
    }
}
