/*
 * A read-only unit row of a price list: five string getters and no setters. All values are filled
 * from outside these methods, and any of them can be null.
 */
package com.lanvavio.android.hk591new.model.newhouse;

/**
 * 價單中的一個單位。
 */
public class UnitDetail {
    private String price;
    private String area;
    private String type;
    private String floor;
    private String date;

    public String getPrice() {
        return price;
    }

    public String getArea() {
        return area;
    }

    public String getType() {
        return type;
    }

    public String getFloor() {
        return floor;
    }

    public String getDate() {
        return date;
    }
}
