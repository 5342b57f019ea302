/*
 * Turns a base URL and a parameter map into a GET query, sends it through HttpRequestManager and
 * parses the JSON answer into NewHouseMap points for a NewHouseMapCallback. An empty, unparsable
 * or non-"1" answer ends in onFailure; a "1" answer reaches onSuccess even with no items. No state
 * is kept between requests.
 */
package com.lanvavio.android.hk591new.ui.housemap.newhouse.model;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.callback.NewHouseMapCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the new-home map points for the visible bounds and zoom in requestParams. The answer
 * ({"status":"1","data":{"grade":...,"total":...,"items":[...]}}) comes to the callback on the
 * main thread.
 */
public class NewHouseMapRepository {

    public void requestNewHouseMap(String url, Map<String, String> params, final NewHouseMapCallback callback) {
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first parameter gets '?' unless url already has one, every later one '&': url
            // "a/map" with zoom 12 and type 3 gives "a/map?zoom=12&type=3", in the map's iteration
            // order.
            query.append(url.contains("?") || query.indexOf("?") >= 0 ? "&" : "?");
            try {
                // Values are URL-encoded as UTF-8, so a space becomes '+'; if encoding throws, the
                // raw value is appended instead.
                query.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (Exception e) {
                query.append(param.getKey()).append("=").append(param.getValue());
            }
        }
        HttpRequestManager.getInstance().get(query.toString(), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Text that is not JSON makes the constructor throw; the catch below turns
                    // that into onFailure too.
                    JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
                    if (json == null || !"1".equals(json.optString("status"))) {
                        callback.onFailure();
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    // A missing data object is tolerated: the list stays empty and onSuccess still
                    // runs with grade "" and total "0".
                    JSONArray items = data == null ? null : data.optJSONArray("items");
                    List<NewHouseMap> houses = new ArrayList<>();
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            // Entries that are not objects are skipped, so the list can be shorter
                            // than items.
                            if (item != null) {
                                houses.add(NewHouseMap.fromJson(item));
                            }
                        }
                    }
                    callback.onSuccess(houses, data == null ? "" : data.optString("grade"),
                            data == null ? "0" : data.optString("total", "0"));
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }
}
