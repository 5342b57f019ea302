package com.lanvavio.android.hk591new.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's JSON reads, as com.valtavik.fast.utils.JsonUtils makes them; only getArrayItem
 * differs here: it gives the item's text.
 */
public class JsonUtils {

    public static JSONObject toJsonObject(String json) {
        return com.valtavik.fast.utils.JsonUtils.toJsonObject(json);
    }

    public static JSONArray toJsonArray(String json) {
        return com.valtavik.fast.utils.JsonUtils.toJsonArray(json);
    }

    public static String getString(JSONObject object, String key) {
        return com.valtavik.fast.utils.JsonUtils.getString(object, key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return com.valtavik.fast.utils.JsonUtils.getJsonObject(object, key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return com.valtavik.fast.utils.JsonUtils.getJsonArray(object, key);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        return com.valtavik.fast.utils.JsonUtils.getJsonObjectAt(array, index);
    }

    public static JSONArray getJsonArrayAt(JSONArray array, int index) {
        return com.valtavik.fast.utils.JsonUtils.getJsonArrayAt(array, index);
    }

    public static String getStringAt(JSONArray array, int index) {
        return com.valtavik.fast.utils.JsonUtils.getStringAt(array, index);
    }

    public static String getArrayItem(JSONArray array, int index) {
        return getStringAt(array, index);
    }
}
