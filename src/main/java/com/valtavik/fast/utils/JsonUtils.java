/*
 * Static readers that never throw for absent or malformed input. The parse helpers turn text into
 * a JSONObject or JSONArray, and the get helpers pull a typed value from a JSON object, a JSON
 * array, a Bundle, Intent extras or a Map. Each family has one working method plus many aliases
 * that only forward to it, so a change to the working method reaches every alias. Object and array
 * readers accept either a nested value or text holding JSON, and number and flag readers accept
 * either a typed value or text that parses.
 */
package com.valtavik.fast.utils;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Null-safe reads of JSON, Bundle and Map values. A missing text reads as "" (or the given
 * default), a missing object or array as null, a missing number or flag as 0/false (or the
 * given default). Texts that are not JSON parse to null.
 */
public class JsonUtils {

    // ---- parsing ----

    public static JSONObject parseObject(String json) {
        // Null and blank text return null before any parsing; the text is trimmed, so " {} "
        // parses.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json.trim());
        } catch (JSONException e) {
            // Malformed text returns null instead of throwing, e.g. "abc", or "[1]", which is an
            // array rather than an object.
            return null;
        }
    }

    /**
     * These parse aliases all forward to parseObject and behave exactly like it.
     */
    public static JSONObject parse(String json) {
        return parseObject(json);
    }

    public static JSONObject parseJson(String json) {
        return parseObject(json);
    }

    public static JSONObject parseJsonObject(String json) {
        return parseObject(json);
    }

    public static JSONObject parseJSONObject(String json) {
        return parseObject(json);
    }

    public static JSONObject toJsonObject(String json) {
        return parseObject(json);
    }

    public static JSONObject toJSONObject(String json) {
        return parseObject(json);
    }

    public static JSONArray toJsonArray(String json) {
        // Same rules as parseObject, but for an array: null, blank or malformed text gives null.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONArray(json.trim());
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- JSONObject values ----

    public static String getString(JSONObject object, String key) {
        // The default is the empty string, so a missing key reads as "".
        return getString(object, key, "");
    }

    /**
     * The value's text (an object or array as its JSON); def when it is missing or null.
     */
    public static String getString(JSONObject object, String key, String def) {
        // optString alone would turn a JSON null into the text "null", so null is checked first; a
        // null key is also refused before has() sees it.
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return def;
        }
        // Numbers and booleans come back as their text, e.g. 3 gives "3" and true gives "true".
        return object.optString(key, def);
    }

    public static String getJsonString(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getJSONString(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getJsonStringOrDefault(JSONObject object, String key, String def) {
        return getString(object, key, def);
    }

    public static String getJSONValue(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getJSONValue(JSONObject object, String key, String def) {
        return getString(object, key, def);
    }

    public static String getValue(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String optString(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String optString(JSONObject object, String key, String def) {
        return getString(object, key, def);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        // opt gives null for a missing key, which fails both instanceof tests and so returns null.
        Object value = object.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // an object sent as JSON text
        return value instanceof String ? parseObject((String) value) : null;
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject optObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject optJSONObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        Object value = object.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        // As with objects, text holding an array is parsed, e.g. "[1,2]"; any other type, such as
        // a number, gives null.
        return value instanceof String ? toJsonArray((String) value) : null;
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    public static JSONArray optArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    public static JSONArray optJSONArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    // ---- JSONArray items ----

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        // optJSONObject returns null for an index out of range or for an item that is not an
        // object, so no bounds check is needed here.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getArrayJsonObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getArrayItem(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject optJSONObjectAt(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONArray getJsonArrayAt(JSONArray array, int index) {
        // Same as for objects: an index out of range or an item that is not an array gives null.
        return array == null ? null : array.optJSONArray(index);
    }

    public static String getStringAt(JSONArray array, int index) {
        // isNull is true both for a JSON null and for an index past the end, and both give "".
        if (array == null || array.isNull(index)) {
            return "";
        }
        return array.optString(index, "");
    }

    public static String getArrayString(JSONArray array, int index) {
        return getStringAt(array, index);
    }

    // ---- Bundle and Intent extras ----

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, "");
    }

    public static String getString(Bundle bundle, String key, String def) {
        // bundle.get takes any stored type, and String.valueOf turns e.g. an int 7 into "7".
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Aliases of the Bundle getString forms.
     */
    public static String getBundleString(Bundle bundle, String key) {
        return getString(bundle, key);
    }

    public static String getBundleStringOrDefault(Bundle bundle, String key, String def) {
        return getString(bundle, key, def);
    }

    public static String getStringOrDefault(Bundle bundle, String key, String def) {
        return getString(bundle, key, def);
    }

    public static String getIntentString(Intent intent, String key) {
        // A null intent, or one with no extras, reads like an empty bundle and gives "".
        return getString(intent == null ? null : intent.getExtras(), key);
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int def) {
        Object value = bundle == null ? null : bundle.get(key);
        // Any Number is narrowed with intValue, so a double extra is truncated, e.g. 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed and then parsed, so " 42 " gives 42, while "4.2" or "abc" fall back
            // to def.
            return value == null ? def : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getIntOrDefault(Bundle bundle, String key, int def) {
        return getInt(bundle, key, def);
    }

    public static int getBundleInt(Bundle bundle, String key) {
        return getInt(bundle, key);
    }

    public static long getLong(Bundle bundle, String key) {
        // Same rules as getInt, with 0 as the only fallback.
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static double getDouble(Bundle bundle, String key) {
        return getDouble(bundle, key, 0.0);
    }

    public static double getDouble(Bundle bundle, String key, double def) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Text like "1.5" parses, and text that cannot be parsed gives def.
            return value == null ? def : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getBundleDouble(Bundle bundle, String key, double def) {
        return getDouble(bundle, key, def);
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        Object value = bundle == null ? null : bundle.get(key);
        // parseBoolean is true only for "true" in any letter case, so any other text, such as "1"
        // or "yes", gives false rather than def.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    public static boolean getBooleanOrDefault(Bundle bundle, String key, boolean def) {
        return getBoolean(bundle, key, def);
    }

    public static boolean getBundleBoolean(Bundle bundle, String key, boolean def) {
        return getBoolean(bundle, key, def);
    }

    // ---- Map values ----

    public static String getString(Map<String, ?> map, String key) {
        return getString(map, key, "");
    }

    public static String getString(Map<String, ?> map, String key, String def) {
        // Same as the Bundle form: a null map, a missing key or a null value all give def.
        Object value = map == null ? null : map.get(key);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Aliases of the Map getString forms.
     */
    public static String getMapString(Map<String, ?> map, String key) {
        return getString(map, key);
    }

    public static String getMapStringOrDefault(Map<String, ?> map, String key, String def) {
        return getString(map, key, def);
    }

    public static String getMapValue(Map<String, ?> map, String key) {
        return getString(map, key);
    }

    public static int getInt(Map<String, ?> map, String key, int def) {
        Object value = map == null ? null : map.get(key);
        // Same parsing as the Bundle getInt: a Number is narrowed, text is trimmed and parsed, and
        // a failure gives def.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
