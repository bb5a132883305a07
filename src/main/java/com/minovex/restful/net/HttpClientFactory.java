/*
 * Builds the app's OkHttpClient and owns the single static cookie store behind it. For each call,
 * the common headers built once at creation time are added first, followed by
 * NetworkHeaders.applyHeaders. A network interceptor expires the user session on 401 replies from
 * paint-api hosts, and RequestCounterListener tracks the calls. Cookies are stored only from
 * responses whose URL ends in sign_in, and are sent only to hosts starting with paint-api.
 * initCookieStore creates and restores the store; createCookieJar creates it without restoring if
 * it does not exist yet.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.util.Log;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.account.listener.ColorUserManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory
{

    private static CookieStore cookieStore;

    /**
     * 创建一个 OkHttpClient，带通用请求头、cookie，调试模式下打印请求内容
     *
     * @param context
     * @return
     */
    public static OkHttpClient createClient(Context context, boolean isDebugMode) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //添加通用请求头
        Map<String, String> headers = NetworkHeaders.getCommonHeaders(context);
        if (isDebugMode) {
            Log.i("OkHttpClientFactory", "Common Header Generated");
            Log.i("OkHttpClientFactory", headers.toString());
        }
        // The header interceptor is an application interceptor and runs once per call. The 401
        // check is a network interceptor, so it sees every actual network response, including
        // those for redirects and retries.
        builder.addInterceptor(createHeaderInterceptor(headers))
                .addNetworkInterceptor(createUnauthorizedInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .eventListener(RequestCounterListener.INSTANCE);
        builder.cookieJar(createCookieJar());
        if (isDebugMode) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Logging is added after the header interceptor, so it runs later in the chain and
            // logs the request with the common headers already on it, bodies included.
            builder.addInterceptor(logging);
        }
        return builder.build();
    }


    private static Interceptor createUnauthorizedInterceptor() {
        return chain -> handleUnauthorized(chain);
    }


    private static Response handleUnauthorized(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The 401 only triggers logging and, for matching hosts, session expiry; the response
        // still goes back to the caller unchanged.
        if (response.code() == 401) {
            Logger.d("OkHttp", "interceptor HTTP CODE 401 !!");
            String uri = request.url().host();
            // This uses contains, while isPaintApiUrl uses startsWith, so any host with paint-api
            // anywhere in its name triggers expiry here.
            if (uri.contains("paint-api")) {
                ColorUserManager.handleUserExpired();
            }
        }
        return response;
    }


    private static Interceptor createHeaderInterceptor(final Map<String, String> headers) {
        return chain -> addHeaders(headers, chain);
    }

    private static Response addHeaders(Map headers, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends rather than replaces, so a header that is already on the request gets
        // a second value.
        for (Map.Entry<String, String> stringStringEntry : ((Set<Map.Entry<String, String>>) headers
                .entrySet())) {
            builder.addHeader(((Map.Entry<String, String>) stringStringEntry).getKey(),
                    ((Map.Entry<String, String>) stringStringEntry).getValue());
        }
        // applyHeaders runs after the common headers, so it receives a builder that already
        // carries them.
        NetworkHeaders.applyHeaders(builder);
        return chain.proceed(builder.build());
    }

    private static boolean isSignInUrl(String url) {
        // The whole URL text is compared, so the path must end in sign_in with no query after it.
        if (url.endsWith("sign_in")) {
            return true;
        }
        return false;
    }

    private static boolean isPaintApiUrl(HttpUrl httpUrl) {
        String uri = httpUrl.host();
        if (uri.startsWith("paint-api")) {
            return true;
        }
        return false;
    }

    /**
     * Each call runs restore, even when the store already exists.
     */
    public static void initCookieStore() {
        if (cookieStore == null) {
            cookieStore = new CookieStore(App.getInstance());
        }
        cookieStore.restore();
    }

    /**
     * This shares the static store with initCookieStore. If it runs first, the store is created
     * here without a restore, and a later initCookieStore restores into that same instance.
     */
    private static CookieJar createCookieJar() {
        if (cookieStore == null) {
            cookieStore = new CookieStore(App.getInstance());
        }
        return new CookieJar()
        {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // An empty cookie list returns before the URL check.
                if (cookies.size() == 0) {
                    return;
                }
                // Cookies from any other URL are dropped, even when the server sends them.
                if (isSignInUrl(url.toString())) {
                    //只保存 sign_in 接口返回的 cookie
                    for (Cookie cookie : cookies) {
                        cookieStore.save(url, cookie);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Requests to every other host get an empty list, whatever the store holds.
                if (isPaintApiUrl(url)) {
                    return cookieStore.loadCookies(url);
                }
                return Collections.emptyList();
            }
        };
    }
}
