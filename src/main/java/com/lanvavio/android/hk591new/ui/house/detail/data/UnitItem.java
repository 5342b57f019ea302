/*
 * Fixed once built: fromJson is the only way to set fields, each with "" when its key is missing.
 * All values stay text, so area, saleable area and price are passed on as the server wrote them,
 * with no number parsing here.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A unit on sale in one block (seat) of a new home: its name, the value the sale list filters by,
 * area, saleable area, price and sale status.
 */
public class UnitItem implements Serializable {
    private String name = "";
    private String value = "";
    private String area = "";
    private String saleableArea = "";
    private String price = "";
    private String status = "";

    /**
     * obj must be non-null; the saleable area comes from the key saleable_area.
     */
    public static UnitItem fromJson(JSONObject obj) {
        UnitItem item = new UnitItem();
        item.name = obj.optString("name", "");
        item.value = obj.optString("value", "");
        item.area = obj.optString("area", "");
        item.saleableArea = obj.optString("saleable_area", "");
        item.price = obj.optString("price", "");
        item.status = obj.optString("status", "");
        return item;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getArea() {
        return area;
    }

    public String getSaleableArea() {
        return saleableArea;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }
}
