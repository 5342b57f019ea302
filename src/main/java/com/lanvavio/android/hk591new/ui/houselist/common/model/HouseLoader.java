/*
 * Builds a listing-search URL from the list's parameter map, fetches it through HttpRequestManager
 * and turns the JSON answer into House objects for a HouseLoadCallback. load and loadMore differ
 * in three ways: the base URL, the recommended flag set on each House, and which serial counter
 * they bump. Each answer compares the serial captured at send time with the current counter of its
 * kind, so only the newest request of each kind is delivered, and cancel() turns every answer
 * still on its way into onLoadCancelled. After release() answers are dropped without any callback.
 */
package com.lanvavio.android.hk591new.ui.houselist.common.model;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.houselist.common.callback.HouseLoadCallback;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads pages of the sale list from the listing search (ApiUrls.houseListUrl): load for the
 * search itself, loadMore for the "you may like" listings shown under few results. The list's
 * parameters are sent under the search's names (region_id as region, district_ids as section,
 * keyword as keywords, page_size as listRows, an order "field_dir" as order and orderType); a
 * newer request of the same kind makes the older one's answer count as cancelled.
 */
public class HouseLoader {

    /**
     * One counter per kind of request. A request keeps the value it was given, and its answer
     * counts only while that value is still the current one.
     */
    private int loadSerial = 0;
    private int moreSerial = 0;
    private boolean released = false;

    public void load(int page, Map<String, String> params, HouseLoadCallback callback) {
        // The increment comes before the read, so the first load gets 1. A second load sent before
        // the first answers makes the counter 2, and the first answer then reports
        // onLoadCancelled.
        final int serial = ++loadSerial;
        request(page, params, callback, false, serial);
    }

    public void loadMore(int page, Map<String, String> params, HouseLoadCallback callback) {
        final int serial = ++moreSerial;
        request(page, params, callback, true, serial);
    }

    /** Answers still on their way are dropped as cancelled. */
    public void cancel() {
        // Bumping both counters makes every in-flight serial stale, whatever its kind.
        loadSerial++;
        moreSerial++;
    }

    /** No callback is called after this. */
    public void release() {
        released = true;
    }

    private void request(final int page, Map<String, String> params, final HouseLoadCallback callback,
                         final boolean recommend, final int serial) {
        // Runs synchronously in the caller before the request goes out, so it always precedes the
        // other callbacks of this request.
        if (callback != null) callback.onLoadStart(page);
        String url = buildUrl(page, params, recommend);
        HttpRequestManager.getInstance().get(url, result -> {
            // Checked before the serial, so after release not even onLoadCancelled is sent.
            if (released || callback == null) return;
            // Loads are compared only with loads, and loadMore calls only with loadMore calls, so
            // a newer load does not cancel a pending loadMore.
            if (serial != (recommend ? moreSerial : loadSerial)) {
                callback.onLoadCancelled(page);
                return;
            }
            JSONObject response = JsonUtils.toJsonObject(result);
            // Two cases count as a failure with isCancel false: a body that JsonUtils cannot turn
            // into an object, or a "status" that is not the string "1". No items are delivered in
            // either case.
            if (response == null || !"1".equals(JsonUtils.getString(response, "status"))) {
                callback.onLoadFailed(page, false);
                return;
            }
            JSONObject data = JsonUtils.getJsonObject(response, "data");
            List<House> items = parseItems(JsonUtils.getJsonArray(data, "items"), recommend);
            // Stays 0 when "records" is missing or not an integer.
            int total = 0;
            try {
                total = Integer.parseInt(JsonUtils.getString(data, "records"));
            } catch (NumberFormatException ignored) {
            }
            // The search pages by number, so the cursor handed on is the next page's.
            callback.onLoadSuccess(page, items, total, String.valueOf(page + 1));
            // Sent after every successful answer with isCancel true, as the signal that this
            // request is over.
            callback.onLoadFailed(page, true);
        });
    }

    /**
     * Skips null keys and null or empty values, renames the known keys, and drops search_after and
     * browse_from. Only values under keys that are not renamed are URL-encoded; renamed values go
     * in as given. The query is a HashMap, so the order of the parameters after page is not fixed.
     */
    static String buildUrl(int page, Map<String, String> params, boolean recommend) {
        HashMap<String, String> query = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || TextUtils.isEmpty(entry.getValue())) continue;
                switch (entry.getKey()) {
                    case "region_id":
                        query.put("region", entry.getValue());
                        break;
                    case "district_ids":
                        query.put("section", entry.getValue());
                        break;
                    case "keyword":
                        // The list already URL-encodes its keyword.
                        query.put("keywords", entry.getValue());
                        break;
                    case "page_size":
                        query.put("listRows", entry.getValue());
                        break;
                    case "order": {
                        // For example, "price_asc" gives order=price and orderType=asc, and
                        // "price" alone gives only order. In "a_b_c" the part "c" is dropped.
                        String[] order = entry.getValue().split("_");
                        query.put("order", order[0]);
                        if (order.length > 1) query.put("orderType", order[1]);
                        break;
                    }
                    case "search_after":
                    case "browse_from":
                        break;
                    default:
                        query.put(entry.getKey(), encode(entry.getValue()));
                }
            }
        }
        StringBuilder url = new StringBuilder(recommend ? ApiUrls.recommendListUrl : ApiUrls.houseListUrl);
        // page always follows the base URL directly, even when params is null or empty.
        url.append("&page=").append(page);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the raw value is sent instead.
            return value;
        }
    }

    /** A time as the search sends it ("2024-05-07 16:00:00") in epoch seconds; "" when it can't be read. */
    private static String seconds(String time) {
        try {
            // The format sets no time zone, so the device's default zone is used. Milliseconds
            // divided by 1000 are truncated to whole seconds.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    static List<House> parseItems(JSONArray array, boolean recommend) {
        List<House> items = new ArrayList<>();
        if (array == null) return items;
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so the result can be shorter than the
            // array.
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            House house = new House();
            house.setHouseId(JsonUtils.getString(item, "houseid"));
            // Both the id and the code come from the same "houseid" field.
            house.setHouseCode(JsonUtils.getString(item, "houseid"));
            house.setType(JsonUtils.getString(item, "type"));
            house.setTitle(JsonUtils.getString(item, "title"));
            house.setPrice(JsonUtils.getString(item, "price"));
            house.setPriceUnit(JsonUtils.getString(item, "price_unit"));
            house.setArea(JsonUtils.getString(item, "area"));
            house.setAreaUnit(JsonUtils.getString(item, "area_unit"));
            house.setAddress(JsonUtils.getString(item, "address"));
            house.setCoverSrc(JsonUtils.getString(item, "cover_src"));
            house.setRegion(JsonUtils.getString(item, "region_name"));
            house.setDistrict(JsonUtils.getString(item, "section_name"));
            house.setTypeName(JsonUtils.getString(item, "room"));
            // The rows work out a listing's age from these two, in epoch seconds.
            house.setPostTime(seconds(JsonUtils.getString(item, "posttime")));
            // Stamped when the page is parsed, not when a row is drawn, so an age computed later
            // is measured against this moment.
            house.setCurrentTime(String.valueOf(System.currentTimeMillis() / 1000));
            house.setIsVip(JsonUtils.getString(item, "isvip"));
            house.setDetailUrl(JsonUtils.getString(item, "detail_url"));
            List<String> tags = new ArrayList<>();
            JSONArray tagArray = JsonUtils.getJsonArray(item, "tagArr");
            // A missing tagArr yields an empty tag list rather than null.
            for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
                tags.add(tagArray.optString(j));
            }
            house.setTags(tags);
            house.setRecommended(recommend);
            items.add(house);
        }
        return items;
    }
}
