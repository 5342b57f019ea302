/*
 * Serializable holder of one deal row, filled through fromJson from five text keys, each
 * defaulting to an empty string.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/** One recorded deal in a new home: date, unit, area, price and unit price. */
public class DealRecord implements Serializable {
    private String date = "";
    private String unit = "";
    private String area = "";
    /**
     * Price and unit price stay display text; nothing here parses them.
     */
    private String price = "";
    private String unitPrice = "";

    /**
     * obj must not be null: unlike AddressInfo and InfoItem there is no null check, so a null
     * argument throws NullPointerException at the first optString.
     */
    public static DealRecord fromJson(JSONObject obj) {
        DealRecord record = new DealRecord();
        record.date = obj.optString("date", "");
        record.unit = obj.optString("unit", "");
        record.area = obj.optString("area", "");
        record.price = obj.optString("price", "");
        record.unitPrice = obj.optString("unit_price", "");
        return record;
    }

    public String getDate() {
        return date;
    }

    public String getUnit() {
        return unit;
    }

    public String getArea() {
        return area;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
