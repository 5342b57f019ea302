/*
 * Static helpers that parse JSON text and read strings from JSON objects and maps without
 * throwing, turning any missing or failing input into an empty string or null.
 */
package com.valtavik.fast.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Null-safe reads from JSON objects and maps: a missing value reads as "" (or null for objects).
 */
public class DataUtils {

    public static JSONObject toJsonObject(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseObject(String content) {
        return toJsonObject(content);
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static String getString(JSONObject obj, String key) {
        // JSON null is checked first, because optString would otherwise return the text "null".
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    public static String optString(JSONObject obj, String key) {
        return getString(obj, key);
    }

    public static String getMapString(Map<String, ?> map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        // A value that is not a string becomes its String.valueOf text, e.g. 5 gives "5".
        return value == null ? "" : String.valueOf(value);
    }
}
