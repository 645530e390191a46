// Stand-in for ShareSDK's Platform (QQ / WeChat sign-in). There is no QQ or WeChat client here:
// showUser answers on the main looper from the system property bus.<qq|wechat>.user =
// "userId,nickname,gender(m|f)" with onComplete(ACTION_USER_INFOR); unset, it answers onError
// (WechatClientNotExistException for WeChat, a plain Throwable for QQ).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb("", "", "");

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb("", "", "");
    }

    /** account null = the signed-in user. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerUser();
            }
        });
    }

    private void answerUser() {
        if (listener == null) {
            return;
        }
        String value = System.getProperty("bus." + name.toLowerCase() + ".user");
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 3) {
            listener.onError(this, ACTION_USER_INFOR, Wechat.NAME.equals(name)
                    ? new WechatClientNotExistException() : new Throwable(name + " client not available"));
            return;
        }
        db = new PlatformDb(parts[0].trim(), parts[1].trim(), parts[2].trim());
        HashMap<String, Object> user = new HashMap<>();
        user.put("userId", db.getUserId());
        user.put("nickname", db.getUserName());
        user.put("gender", db.getUserGender());
        listener.onComplete(this, ACTION_USER_INFOR, user);
    }
}
