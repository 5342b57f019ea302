package com.lanvavio.android.hk591new;

import com.lanvavio.android.hk591new.network.HttpRequestManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** The URLs that the app's client (network.HttpRequestManager) sends, as the server stand-in gets them. */
public final class SentUrls {
    private static final List<HttpUrl> SENT = new CopyOnWriteArrayList<>();
    private static boolean kept;

    private SentUrls() {
    }

    /** Forgets the URLs sent so far and gives the list that the ones sent from now on go to. */
    public static synchronized List<HttpUrl> record() throws ReflectiveOperationException {
        if (!kept) {
            Field client = HttpRequestManager.class.getDeclaredField("client");
            client.setAccessible(true);
            OkHttpClient app = (OkHttpClient) client.get(HttpRequestManager.getInstance());
            client.set(HttpRequestManager.getInstance(), app.newBuilder().addInterceptor(chain -> {
                SENT.add(chain.request().url());
                return chain.proceed(chain.request());
            }).build());
            kept = true;
        }
        SENT.clear();
        return SENT;
    }
}
