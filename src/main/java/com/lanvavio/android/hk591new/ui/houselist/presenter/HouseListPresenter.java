/*
 * Sends one page of the secondary listing search as a GET and maps each item of a status "1"
 * answer to a House through toHouse, then hands the list and the record total to the
 * HouseListView. A failed answer goes to onLoadFailed with the status as a number, or -1, followed
 * by onLoadFinished, so every answer that arrives ends with a finish for its page. toHouse copies
 * the item fields by name and uses join to attach units to the price and area.
 */
package com.lanvavio.android.hk591new.ui.houselist.presenter;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.houselist.filter.contract.HouseListView;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of the English listing list from the listing search (houseListSecondaryUrl).
 * The list's parameters are sent as they are (the list encodes its keyword itself) and the page
 * number is added. Each listing gets the fields the English list rows show.
 */
public class HouseListPresenter {

    /**
     * With {"kw": "a"} and page 3 the URL ends "&kw=a&page=3"; a null value is sent as an empty
     * one.
     */
    public void loadHouseList(final int page, Map<String, String> queryParams, final HouseListView view) {
        StringBuilder url = new StringBuilder(ApiUrls.houseListSecondaryUrl);
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
        }
        url.append("&page=").append(page);
        // The start is reported before sending, so the view can show loading for this page.
        view.onHouseLoadStart(page);
        HttpRequestManager.getInstance().get(url.toString(), result -> {
            JSONObject root = TextUtils.isEmpty(result) ? null : JsonUtils.toJsonObject(result);
            // A missing or empty body gives the status "", which fails the check below like any
            // other status that is not "1".
            String status = root == null ? "" : JsonUtils.getString(root, "status");
            if (!"1".equals(status)) {
                // A numeric status is passed on as its number, so "0" gives 0; text that is not an
                // integer, the empty status included, gives -1.
                int code = -1;
                try {
                    code = Integer.parseInt(status);
                } catch (NumberFormatException ignored) {
                }
                // On failure the error comes before the finish, the reverse of the success order
                // below.
                view.onLoadFailed(code);
                view.onLoadFinished(page);
                return;
            }
            JSONObject data = JsonUtils.getJsonObject(root, "data");
            JSONArray items = JsonUtils.getJsonArray(data, "items");
            List<House> houses = new ArrayList<>();
            // A missing items array yields an empty list, delivered as a successful page.
            for (int i = 0; items != null && i < items.length(); i++) {
                houses.add(toHouse(JsonUtils.getJsonObjectAt(items, i)));
            }
            // A missing or non-integer records value leaves the total at 0.
            int total = 0;
            try {
                total = Integer.parseInt(JsonUtils.getString(data, "records"));
            } catch (NumberFormatException ignored) {
            }
            // Finished first: a first page sets the list's counter back to 1 there, before its rows
            // advance it.
            view.onLoadFinished(page);
            view.onHouseListLoaded(page, houses, total);
        });
    }

    /**
     * Copies each named field of one listing object onto a new House. Price and area are read
     * twice: once on their own and once joined with their units.
     */
    static House toHouse(JSONObject item) {
        House house = new House();
        house.setId(JsonUtils.getString(item, "id"));
        house.setType(JsonUtils.getString(item, "type"));
        house.setHouseId(JsonUtils.getString(item, "houseid"));
        house.setTitle(JsonUtils.getString(item, "title"));
        house.setSubtitle(JsonUtils.getString(item, "subtitle"));
        house.setCoverSrc(JsonUtils.getString(item, "cover_src"));
        house.setPrice(JsonUtils.getString(item, "price"));
        house.setSubAddress(JsonUtils.getString(item, "address"));
        house.setRoom(JsonUtils.getString(item, "room"));
        house.setArea(JsonUtils.getString(item, "area"));
        // The row's detail line: the price with its unit, then the size with its unit.
        house.setDetailPrimary(join(JsonUtils.getString(item, "price"), JsonUtils.getString(item, "price_unit")));
        house.setDetailSecondary(join(JsonUtils.getString(item, "area"), JsonUtils.getString(item, "area_unit")));
        house.setTagFlag(JsonUtils.getString(item, "tag_flag"));
        house.setBadgeIcon(JsonUtils.getString(item, "badge_icon"));
        house.setBadgeText(JsonUtils.getString(item, "badge_text"));
        house.setDescription(JsonUtils.getString(item, "description"));
        return house;
    }

    /**
     * An empty or null value gives "" whatever the unit, and a value without a unit stays bare.
     * Otherwise a space separates the two, so ("5,000", "HKD") gives "5,000 HKD" and ("", "sq ft")
     * gives "".
     */
    private static String join(String value, String unit) {
        return TextUtils.isEmpty(value) ? "" : value + (TextUtils.isEmpty(unit) ? "" : " " + unit);
    }
}
