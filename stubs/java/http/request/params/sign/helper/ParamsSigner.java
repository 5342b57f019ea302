/*
 * Stand-in for the request-signing helper library the posting form calls (ParamsSigner.sign).
 * It gives the params that sign a request the way the app's SignatureUtils does: the URL's query
 * params with a timestamp "t" and "sign", the MD5 of every param sorted by name plus "t=" time.
 */
package http.request.params.sign.helper;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ParamsSigner {

    /**
     * The URL's query params plus "t" and "sign", to be sent in the request's body; the key names
     * which URL the params are for (the callers pass the URL for both).
     */
    public static HashMap<String, String> sign(String url, String key) {
        Map<String, String> params = new TreeMap<>();
        Uri uri = Uri.parse(url == null ? "" : url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        text.append("t=").append(time);
        HashMap<String, String> signed = new HashMap<>(params);
        signed.put("t", time);
        signed.put("sign", md5(text.toString()));
        return signed;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
