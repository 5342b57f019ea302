/*
 * Fields are private with no setters, so only fromJson fills them and a point does not change
 * after parsing.
 */
package com.lanvavio.android.hk591new.ui.housemap.newhouse.model;

import org.json.JSONObject;

/**
 * One point of the new-home map: at grades "1" and "2" an area (its name and how many new homes
 * it has), at grade "3" a new home (its name and price summary). Coordinates stay text, as the
 * server sends them.
 */
public class NewHouseMap {
    /**
     * Defaults are "" so a point made with new shows empty text rather than null.
     */
    private String id = "";
    private String title = "";
    private String subTitle = "";
    private String summary = "";
    private String latitude = "";
    private String longitude = "";

    /**
     * optString yields "" for a missing key, so no field of a parsed point is null; a number sent
     * for lat or lng is kept as its text form.
     */
    public static NewHouseMap fromJson(JSONObject item) {
        NewHouseMap house = new NewHouseMap();
        house.id = item.optString("id");
        house.title = item.optString("title");
        house.subTitle = item.optString("sub_title");
        house.summary = item.optString("summary");
        house.latitude = item.optString("lat");
        house.longitude = item.optString("lng");
        return house;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
