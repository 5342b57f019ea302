/*
 * Parses JSON object text and rebuilds it as plain Java collections. parse is the one entry point;
 * the other string methods only forward to it. toMap and toList walk the JSON tree, and both hand
 * each value to convert, which recurses back into them for nested objects and arrays. Callers
 * never see org.json types or JSONException.
 */
package com.lanvavio.android.baselib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a JSON object text into plain collections: objects become HashMap<String, Object>,
 * arrays ArrayList<Object>, and every other value its text (numbers and booleans as written,
 * null as ""). Text that is empty or not a JSON object gives null.
 */
public class JsonParser {

    public static HashMap<String, Object> parse(String json) {
        // Text of only whitespace counts as empty and gives null.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // nextValue reads only the first value, so an array, string or number at the top level
            // falls through to null.
            Object value = new JSONTokener(json.trim()).nextValue();
            if (value instanceof JSONObject) {
                return toMap((JSONObject) value);
            }
        } catch (JSONException e) {
            // not JSON
        }
        // Reached for malformed text too, since the exception is swallowed above.
        return null;
    }

    public static HashMap<String, Object> parseMap(String json) {
        return parse(json);
    }

    public static HashMap<String, Object> parseToMap(String json) {
        return parse(json);
    }

    public static HashMap<String, Object> toMap(String json) {
        return parse(json);
    }

    public static HashMap<String, Object> toHashMap(String json) {
        return parse(json);
    }

    public static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt never throws, and convert handles every value type it can return, so one odd
            // value can't abort the map.
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.opt(i)));
        }
        return list;
    }

    /**
     * For {"a":[1,null]}, key a maps to a list of "1" and "".
     */
    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Whatever is not an object, array or null becomes its text, for example true becomes
        // "true".
        return String.valueOf(value);
    }
}
