package cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game server's cookies (its session among them), kept in the "cookies" preferences so that a
 * restarted app is still logged in. The app talks to one server, so a cookie is known by its name:
 * a new cookie of the same name replaces the old one, and an expired one is dropped.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences preferences;
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Only name and value are stored, so a loaded cookie has no expiry, domain or path. It
            // lives until it is replaced or removed.
            HttpCookie cookie = new HttpCookie(entry.getKey(), String.valueOf(entry.getValue()));
            // Plain name=value cookies, as the server sends them.
            cookie.setVersion(0);
            cookies.put(entry.getKey(), cookie);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // An expired cookie from the server removes the stored cookie of that name.
        if (cookie.hasExpired()) {
            remove(uri, cookie);
            return;
        }
        cookies.put(cookie.getName(), cookie);
        // commit writes at once, so the cookie is on disk before this returns.
        preferences.edit().putString(cookie.getName(), cookie.getValue()).commit();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        // Every cookie is returned for every URI, since the store keeps no domains.
        return getCookies();
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> live = new ArrayList<>();
        // Iterates over a copy, because remove changes the map.
        for (HttpCookie cookie : new ArrayList<>(cookies.values())) {
            if (cookie.hasExpired()) {
                remove(null, cookie);
            } else {
                live.add(cookie);
            }
        }
        return live;
    }

    @Override
    public synchronized List<URI> getURIs() {
        // No URIs are kept.
        return new ArrayList<>();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        preferences.edit().remove(cookie.getName()).commit();
        // True only if a cookie of that name was held; the stored copy is removed either way.
        return cookies.remove(cookie.getName()) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        preferences.edit().clear().commit();
        boolean had = !cookies.isEmpty();
        cookies.clear();
        return had;
    }
}
