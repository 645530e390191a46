// Stand-in for OkGo's in-memory cookie store (com.lzy.okgo.cookie.store): cookies by host, gone when the process ends.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Unlike OkGo's class, this one implements no CookieStore interface and offers only saving and
 * loading.
 */
public class MemoryCookieStore {

    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> host = cookies.get(url.host());
        if (host == null) {
            host = new HashMap<>();
            cookies.put(url.host(), host);
        }
        for (Cookie cookie : list) {
            host.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
        }
    }

    /** The unexpired cookies that match the address. */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> host = cookies.get(url.host());
        if (host != null) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : host.values()) {
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
