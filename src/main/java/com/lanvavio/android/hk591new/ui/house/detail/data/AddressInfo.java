/*
 * Serializable holder of a home's location, filled only through fromJson from seven text keys of
 * an address object; every field starts as an empty string and has no setter.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Where a new home stands: the address line, region, district and section names, the district's id
 * (for the price map) and the coordinates (for the map around it).
 */
public class AddressInfo implements Serializable {
    private String addressText = "";
    private String regionName = "";
    private String districtName = "";
    private String districtId = "";
    private String sectionName = "";
    /**
     * Coordinates are kept as the server's text and never parsed here, so a caller needing numbers
     * must convert them and cope with an empty string.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * A null object yields an all-empty AddressInfo instead of null, and each missing key falls
     * back to an empty string, with a number value such as a district_id of 12 read as "12".
     */
    public static AddressInfo fromJson(JSONObject obj) {
        AddressInfo info = new AddressInfo();
        if (obj != null) {
            info.addressText = obj.optString("address", "");
            info.regionName = obj.optString("region_name", "");
            info.districtName = obj.optString("district_name", "");
            info.districtId = obj.optString("district_id", "");
            info.sectionName = obj.optString("section_name", "");
            info.latitude = obj.optString("lat", "");
            info.longitude = obj.optString("lng", "");
        }
        return info;
    }

    public String getAddressText() {
        return addressText;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
