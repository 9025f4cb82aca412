// Stand-in for okhttputils (com.zhy:okhttputils), not served: keeps each host's cookies in
// SharedPreferences as Set-Cookie lines and drops expired ones.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        // No in-memory cache here: every add and get rereads SharedPreferences, and cookies are
        // kept as plain Set-Cookie lines under the bare host, where okhttputils keeps an in-memory
        // map.
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> kept = load(url);
        for (Cookie cookie : cookies) {
            // 过期的 cookie 即服务器要删除的
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                kept.put(key(cookie), cookie);
            } else {
                kept.remove(key(cookie));
            }
        }
        List<String> lines = new ArrayList<>();
        for (Cookie cookie : kept.values()) {
            lines.add(cookie.toString());
        }
        prefs.edit().putString(url.host(), TextUtils.join("\n", lines)).apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : load(url).values()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private Map<String, Cookie> load(HttpUrl url) {
        Map<String, Cookie> cookies = new LinkedHashMap<>();
        for (String line : prefs.getString(url.host(), "").split("\n")) {
            Cookie cookie = Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.put(key(cookie), cookie);
            }
        }
        return cookies;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
