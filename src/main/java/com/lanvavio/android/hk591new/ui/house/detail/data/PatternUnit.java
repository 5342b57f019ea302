/*
 * Every field is a string with a non-null default ("" and "0" for the count), filled either all at
 * once by fromJson or one by one through the setters. The getters the list reads use display names
 * (title, label, remark, area start and end), while the fields keep the server's keys. Because the
 * class implements Serializable, every field type must stay serializable.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One floor plan (pattern) of a new home: the plan's picture and name, its area range, how many
 * units share it and in which block, its sale status and the lowest price. The pattern page sets
 * it field by field from the server's answer; the detail page reads it with fromJson. The list
 * shows the picture, the name as title, the area range (min_area to area), the sale status text,
 * the unit count with the block's name, the lowest price as label and the view count.
 */
public class PatternUnit implements Serializable {
    private String seatName = "";
    private String seatId = "";
    private String unit = "";
    private String unitValue = "";
    private String status = "";
    private String saleStatus = "";
    /**
     * Starts at "0" rather than "", here and in fromJson, so an unset count still reads as a
     * number.
     */
    private String number = "0";
    private String area = "";
    private String price = "";
    private String minPrice = "";
    private String minArea = "";
    private String img = "";
    private String name = "";
    private String viewCount = "";

    /**
     * obj must be non-null. Each key is read with optString, so a missing key leaves the field's
     * default, and a JSON number comes back as text, e.g. 12 as "12".
     */
    public static PatternUnit fromJson(JSONObject obj) {
        PatternUnit p = new PatternUnit();
        p.seatName = obj.optString("seat_name", "");
        p.seatId = obj.optString("seat_id", "");
        p.unit = obj.optString("unit", "");
        p.unitValue = obj.optString("unit_value", "");
        p.status = obj.optString("status", "");
        p.saleStatus = obj.optString("sale_status", "");
        p.number = obj.optString("number", "0");
        p.area = obj.optString("area", "");
        p.price = obj.optString("price", "");
        p.minPrice = obj.optString("min_price", "");
        p.minArea = obj.optString("min_area", "");
        p.img = obj.optString("img", "");
        p.name = obj.optString("name", "");
        p.viewCount = obj.optString("view_count", "");
        return p;
    }

    /**
     * seatName has no getter of its own; getRemark returns it.
     */
    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Filled from unit_value by fromJson or by setUnitValue; unit itself has only a setter.
     */
    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The sale status as text ("sale_status"); getStatus is its code. */
    public String getStatusText() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    /** How many units have this plan ("number"). */
    public String getUnitCount() {
        return number;
    }

    /**
     * Stores the text as given, even null, and getUnitCount returns it unchanged.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /** The area range's upper end ("area"). */
    public String getAreaEnd() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The lowest price ("min_price"), shown as the plan's label. */
    public String getLabel() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    /** The area range's lower end ("min_area"). */
    public String getAreaStart() {
        return minArea;
    }

    public void setMinArea(String minArea) {
        this.minArea = minArea;
    }

    /** The plan's picture ("img"). */
    public String getImageUrl() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /** The plan's name ("name"). */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The block (seat) the units stand in ("seat_name"). */
    public String getRemark() {
        return seatName;
    }

    /**
     * There is no setter, so a unit built with the setters keeps "" here; only fromJson fills it.
     */
    public String getViewCount() {
        return viewCount;
    }
}
