/*
 * Keeps one process-wide OkHttpClient, built lazily from a caller's builder or else the HttpDNS
 * builder, with a cookie jar attached. initCookieJar and initBuilder only set fields; they reach
 * the client at the next init(), so they belong before the first getOkHttpClient() or before an
 * explicit init(). Without initCookieJar the client keeps no cookies. The nested jar stores each
 * host's cookies in SharedPreferences as a JSON array of cookie strings under the host name.
 */
package com.branefen.baselibs.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galrotor.component.sqhttpdns.SQHttpDns;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client of the SDK's requests.
 */
public class NetworkUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile NetworkUtils instance;

    private OkHttpClient.Builder builder;
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private OkHttpClient okHttpClient;

    private NetworkUtils() {
    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Cookies are kept per host in SharedPreferences.
     */
    public void initCookieJar(Application application) {
        cookieJar = new PrefsCookieJar(application.getSharedPreferences("sq_network_cookies", Context.MODE_PRIVATE));
    }

    public void initBuilder(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    /**
     * Builds the client from the given builder (the HttpDNS one when none was given) with the cookie jar.
     */
    public synchronized void init() {
        // Each call builds a new client and replaces the cached one; cookieJar is set on the
        // chosen builder itself.
        OkHttpClient.Builder clientBuilder = builder != null ? builder : SQHttpDns.getInstance().initOkHttpClient();
        okHttpClient = clientBuilder.cookieJar(cookieJar).build();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        // Synchronized with init(), so concurrent first calls build the client once.
        if (okHttpClient == null) {
            init();
        }
        return okHttpClient;
    }

    private static class PrefsCookieJar implements CookieJar {

        private final SharedPreferences prefs;

        PrefsCookieJar(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Merges into the host's stored list: an incoming cookie first removes any stored one
            // with the same name, domain and path, then is appended. Example: stored "sid=a" and
            // incoming "sid=b" with equal domain and path leave only "sid=b".
            List<Cookie> kept = load(url.host());
            for (Cookie cookie : cookies) {
                // Walks backwards so remove(i) does not shift entries that are still to be
                // checked.
                for (int i = kept.size() - 1; i >= 0; i--) {
                    Cookie old = kept.get(i);
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        kept.remove(i);
                    }
                }
                kept.add(cookie);
            }
            JSONArray array = new JSONArray();
            for (Cookie cookie : kept) {
                array.put(cookie.toString());
            }
            // The whole list is rewritten under the request host, expired cookies included;
            // apply() writes asynchronously.
            prefs.edit().putString(url.host(), array.toString()).apply();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : load(url.host())) {
                // Expired cookies stay in storage and are filtered here, along with those whose
                // domain, path or secure flag do not match the URL.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }

        private List<Cookie> load(String host) {
            List<Cookie> cookies = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs.getString(host, "[]"));
                // Cookie.parse needs a URL to resolve each stored string against; a string it
                // rejects comes back null and is skipped.
                HttpUrl url = new HttpUrl.Builder().scheme("https").host(host).build();
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = Cookie.parse(url, array.getString(i));
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            } catch (Exception e) {
                // On any parse error the host's stored entry is removed, and the cookies parsed
                // before the failure are still returned.
                prefs.edit().remove(host).apply();
            }
            return cookies;
        }
    }
}
