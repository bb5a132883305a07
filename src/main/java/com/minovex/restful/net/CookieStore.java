/*
 * Mirrors OkHttp cookies between a concurrent map and private preferences. The constructor fills
 * the map through restore, save writes each change to both, and loadCookies reads only the map
 * while pruning expired entries from both. All public methods are synchronized, so a restore, save
 * and load never interleave. encode turns a cookie into lowercase hex of its Java serialization,
 * and decode reverses it.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept for the app's servers, in memory and in the SharedPreferences file
 * "pbn_cookie_store" so a session survives restarts. Each cookie is stored under
 * "host|name@domain/path" as the hex form of its SerializableHttpCookies serialization; a cookie
 * saved again under the same name, domain and path replaces the old one, and an expired one
 * removes it.
 */
public class CookieStore
{
    private static final String PREF_NAME = "pbn_cookie_store";

    private final SharedPreferences          prefs;
    /**
     * Map keys are the same strings as preference keys, so a removal uses one key for both stores.
     */
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    public CookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Loading here means expired or unreadable entries are purged as soon as a store is built.
        restore();
    }

    /**
     * Drops the memory copy and reloads it from preferences. Expired or unreadable entries are
     * removed from preferences on the way.
     */
    public synchronized void restore() {
        cookies.clear();
        long now = System.currentTimeMillis();
        // The editor is created only on the first stale entry, so a clean load writes nothing.
        SharedPreferences.Editor editor = null;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // A non-string value counts as unreadable and is deleted like a bad cookie.
            Cookie cookie = value instanceof String ? decode((String) value) : null;
            // A cookie that expires at exactly the current millisecond is still kept.
            if (cookie == null || cookie.expiresAt() < now) {
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
                continue;
            }
            cookies.put(entry.getKey(), cookie);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public synchronized void save(HttpUrl url, Cookie cookie) {
        String key = key(url, cookie);
        // A cookie that arrives already expired is treated as a deletion of the stored one, in
        // memory and on disk.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        String encoded = encode(cookie);
        // When serialization fails, neither store changes, so an older cookie under the same key
        // stays in place.
        if (encoded == null) {
            return;
        }
        cookies.put(key, cookie);
        prefs.edit().putString(key, encoded).apply();
    }

    /**
     * The unexpired cookies that match url (domain, path and secure flag, as OkHttp decides).
     */
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = null;
        // Removing through the iterator is what allows entries to be deleted during the walk.
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() < now) {
                iterator.remove();
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }

    private static String key(HttpUrl url, Cookie cookie) {
        // Host "h", name "sid", domain "d" and path "/" give "h|sid@d/"; the request host is part
        // of the key, so the same cookie set by two hosts is stored twice.
        return url.host() + "|" + cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookies(cookie));
            out.close();
            byte[] data = bytes.toByteArray();
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : data) {
                // Each byte becomes two hex digits, high nibble first; the & 0xf masks sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cookie decode(String hex) {
        // An odd length cannot hold whole bytes, so the value is rejected as unreadable.
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // "ff" gives hi 15 and lo 15, which is 255, stored as byte -1.
            data[i] = (byte) ((hi << 4) | lo);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            in.close();
            // An object of any other type yields null, so restore deletes that entry.
            return object instanceof SerializableHttpCookies
                    ? ((SerializableHttpCookies) object).getCookies() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
