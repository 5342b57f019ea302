/*
 * Serializable holder of one labelled value with an optional unit, rate, code and original value
 * and unit, all text defaulting to empty; it is made either from a name and value or through
 * fromJson, and has no setters, so it does not change after creation.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One labelled value of a new home's detail: a summary row (developer, floors...), a price or area
 * with its unit, a discount with its rate, the final price (with the original as fallback) or the
 * free gift (with its code).
 */
public class InfoItem implements Serializable {
    private String name = "";
    private String value = "";
    private String unit = "";
    private String rate = "";
    private String code = "";
    private String originalValue = "";
    private String originalUnit = "";

    /**
     * Leaves every field empty; NewHouseDetail starts each of its rows as such an item, so those
     * getters return an object before any parsing.
     */
    public InfoItem() {
    }

    /**
     * Sets only name and value, and a null argument is stored as is; unit, rate, code and the
     * original pair stay empty strings.
     */
    public InfoItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Reads {name, value, unit, rate, code, original_value, original_unit}; a null object gives an empty item. */
    public static InfoItem fromJson(JSONObject obj) {
        InfoItem item = new InfoItem();
        if (obj != null) {
            item.name = obj.optString("name", "");
            item.value = obj.optString("value", "");
            item.unit = obj.optString("unit", "");
            item.rate = obj.optString("rate", "");
            item.code = obj.optString("code", "");
            item.originalValue = obj.optString("original_value", "");
            item.originalUnit = obj.optString("original_unit", "");
        }
        return item;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getRate() {
        return rate;
    }

    public String getCode() {
        return code;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public String getOriginalUnit() {
        return originalUnit;
    }
}
