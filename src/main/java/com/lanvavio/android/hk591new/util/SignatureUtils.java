package com.lanvavio.android.hk591new.util;

import android.net.Uri;

import com.lanvavio.android.hk591new.network.HttpRequestManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed requests: the parameters (query or form) get a timestamp "t" and a "sign", the MD5 of
 * every parameter sorted by name plus the timestamp, then the request goes out through
 * HttpRequestManager. Each method blocks and returns the response body ("" on failure), so it
 * runs on a background thread.
 */
public class SignatureUtils {

    /**
     * Signs the URL's query and sends it as a GET.
     */
    public static String sign(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new TreeMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        // A "t" the caller's URL already names (the listing manager's tab) stays the stamp, not overwritten.
        String time = params.containsKey("t") ? params.remove("t") : String.valueOf(System.currentTimeMillis() / 1000);
        String signed = url + (url.contains("?") ? "&" : "?") + "t=" + time + "&sign=" + signatureOf(params, time);
        return HttpRequestManager.getInstance().get(signed);
    }

    /**
     * Signs the form params and posts them to the URL.
     */
    public static String sign(String url, Map<String, String> params) {
        return signWithParams(url, params);
    }

    public static String signWithParams(String url, Map<?, ?> params) {
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                form.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        form.put("sign", signatureOf(form, time));
        form.put("t", time);
        return HttpRequestManager.getInstance().post(url, form);
    }

    private static String signatureOf(Map<String, String> params, String time) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        text.append("t=").append(time);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
