/*
 * Shared OkHttp client wrapped in a lazily created singleton. Every public call builds a Request
 * with buildGet or buildPost and then goes either through enqueue, which delivers the body to a
 * callback through deliver on the main looper, or through execute, which returns it on the calling
 * thread. bodyOf is the single place that turns a response into text, giving "" for any non-2xx
 * status or missing body. Cookies are read and written through PrefsCookieStore on every request
 * once the application exists.
 */
package com.lanvavio.android.hk591new.network;

import android.os.Handler;
import android.os.Looper;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.cookie.PrefsCookieStore;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. GET sends the URL as given; POST sends the params as a form body.
 * The methods that take a callback run in the background and hand the response body to the
 * callback on the main thread ("" when the request fails or the server answers with an error
 * status). The methods that return the body block until it arrives, so they are for
 * background threads; called on the main thread they only start the request and return "".
 * The cookies that servers set (the session) are kept in PrefsCookieStore and sent back.
 */
public class HttpRequestManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile HttpRequestManager instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpRequestManager() {
        // Connecting may take up to 15 seconds, and each read or write up to 30 seconds; exceeding
        // one fails the call, which then delivers or returns "".
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        appCookies().saveFromResponse(url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return appCookies().loadForRequest(url);
                    }
                })
                .build();
    }

    /** The running application's cookie store; none before the application is up. */
    private static CookieJar appCookies() {
        // A new PrefsCookieStore is built for every save and every load, so any lasting cookie
        // state is whatever that store keeps for the application.
        BaseApplication app = BaseApplication.getInstance();
        return app == null ? CookieJar.NO_COOKIES : new PrefsCookieStore(app);
    }

    public static HttpRequestManager getInstance() {
        // The unsynchronised check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    // ---- asynchronous: the body goes to the callback on the main thread ----

    public void get(String url, ResponseCallback callback) {
        // A delay of 0 sends the request straight to OkHttp's queue.
        enqueue(buildGet(url), callback, 0);
    }

    /**
     * getAsync, fetch and request(url, callback) are the same GET under other names.
     */
    public void getAsync(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void fetch(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void request(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void post(String url, Map<String, String> params, ResponseCallback callback) {
        enqueue(buildPost(url, params), callback, 0);
    }

    public void request(String url, Map<String, String> params, ResponseCallback callback) {
        // Same as post with a callback.
        post(url, params, callback);
    }

    /**
     * Sends the post after delayMillis.
     */
    public void postWithDelay(String url, Map<String, String> params, ResponseCallback callback, long delayMillis) {
        // The delay is counted on the main looper, which then sends the request with no further
        // delay.
        enqueue(buildPost(url, params), callback, delayMillis);
    }

    /**
     * Sends a GET whose answer nobody reads.
     */
    public void report(String url) {
        get(url, null);
    }

    public void request(String url) {
        get(url, null);
    }

    // ---- blocking: return the body ("" on failure) ----

    public String get(String url) {
        // Blocks the calling thread; on the main thread the rules of execute apply.
        return execute(buildGet(url));
    }

    public String doGet(String url) {
        // doGet, postSync and request(url, params) are the blocking calls under other names.
        return get(url);
    }

    public String post(String url, Map<String, String> params) {
        return execute(buildPost(url, params));
    }

    public String postSync(String url, Map<String, String> params) {
        return post(url, params);
    }

    public String request(String url, Map<String, String> params) {
        return post(url, params);
    }

    // ---- internals ----

    private static Request buildGet(String url) {
        // An exception from OkHttp's URL parsing becomes a null request, which enqueue and execute
        // both turn into "".
        try {
            return new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            // A null or malformed URL fails like an unreachable one.
            return null;
        }
    }

    private static Request buildPost(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped and null values are sent as empty fields.
                if (entry.getKey() == null) {
                    continue;
                }
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        try {
            return new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String execute(Request request) {
        // On the main thread the request is still sent in the background, but with no callback, so
        // the caller always gets "" and the reply is discarded.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            enqueue(request, null, 0);
            return "";
        }
        if (request == null) {
            return "";
        }
        // try-with-resources closes the response, and with it the body, after it has been read.
        try (Response response = client.newCall(request).execute()) {
            return bodyOf(response);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    private void enqueue(final Request request, final ResponseCallback callback, long delayMillis) {
        // A request that could not be built still reaches the callback, on the main thread, with
        // "".
        if (request == null) {
            deliver(callback, "");
            return;
        }
        // Re-enters itself with delay 0 after the wait, so the null check above has already run
        // once.
        if (delayMillis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(request, callback, 0);
                }
            }, delayMillis);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts and unreachable hosts arrive here and give the callback "".
                deliver(callback, "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // This runs on an OkHttp thread; only the body text is carried over to the
                    // main thread.
                    body = bodyOf(response);
                } catch (IOException e) {
                    body = "";
                } finally {
                    // Closed in finally so the connection is released even when reading the body
                    // fails.
                    response.close();
                }
                deliver(callback, body);
            }
        });
    }

    private static String bodyOf(Response response) throws IOException {
        ResponseBody body = response.body();
        // Example: a 404 with a body gives "", just like a failed connection, so callers cannot
        // tell the two apart.
        if (!response.isSuccessful() || body == null) {
            return "";
        }
        return body.string();
    }

    private void deliver(final ResponseCallback callback, final String body) {
        // Null callbacks come from report, request(url) and main-thread execute.
        if (callback == null) {
            return;
        }
        // Posting to the main handler makes every callback run on the main thread, whichever
        // thread delivered.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(body);
            }
        });
    }
}
