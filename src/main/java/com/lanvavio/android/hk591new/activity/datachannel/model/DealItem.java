/*
 * Holds one deal row copied from a string map, and turns its rate mark into a display color and a
 * rate label with an arrow. The constructor stores each map value by key. The rate and price
 * getters then derive display text from those strings, so rate_mark and price must be present and
 * non-null before those getters run. Arrows and colors are instance fields read through getters.
 */
package com.lanvavio.android.hk591new.activity.datachannel.model;

import java.io.Serializable;
import java.util.HashMap;

public class DealItem implements Serializable {
    private static final long serialVersionUID = -2960000826426592030L;
    private String id;
    private String buildArea;
    private String unit;
    private String floor;
    private String dealYear;
    private String price;
    private String priceUnit;
    // ↑, ↓
    private String rate;
    private String rateMark;
    private String dealId;
    private String type;

    /**
     * getRateLabel puts these before the rate for marks 1 and -1; marks 0 and - show the rate with
     * no arrow.
     */
    private String upArrow = "↑";
    private String downArrow = "↓";
    private String emptyText = "";
    private String dashText = "-";
    private String emptyPrefix = "";

    /**
     * getRateColor picks from these. Flat, dash and default share one value, so only marks 1 and
     * -1 get their own color.
     */
    private int upColor = 0xFF2AB877;
    private int downColor = 0xFFFF2626;
    private int flatColor = 0xFF808080;
    private int dashColor = 0xFF808080;
    private int defaultColor = 0xFF808080;

    /**
     * A key missing from the map stores null. getRateColor, getRateLabel, getPrice and
     * getPriceUnit call equals on rateMark or price, so they would throw on null.
     */
    public DealItem(HashMap<String, String> input) {
        setId(input.get("id"));
        setBuildArea(input.get("build_area"));
        setUnit(input.get("unit"));
        setFloor(input.get("floor"));
        setDealYear(input.get("deal_year"));
        setPrice(input.get("price"));
        setPriceUnit(input.get("price_unit"));
        setRate(input.get("rate"));
        setRateMark(input.get("rate_mark"));
        setDealId(input.get("deal_id"));
        setType(input.get("type"));
    }

    public String getUpArrow() {
        return upArrow;
    }

    public String getDownArrow() {
        return downArrow;
    }

    public int getUpColor() {
        return upColor;
    }

    public int getDownColor() {
        return downColor;
    }

    public int getFlatColor() {
        return flatColor;
    }

    public int getDashColor() {
        return dashColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * The mark is matched against exact strings in order, and any other value, including an empty
     * string, keeps the default. For example, mark -1 returns downColor.
     */
    public int getRateColor() {
        int color = getDefaultColor();
        if (getRateMark().equals("1")) {
            color = getUpColor();
        } else if (getRateMark().equals("-1")) {
            color = getDownColor();
        } else if (getRateMark().equals("0")) {
            color = getFlatColor();
        } else if (getRateMark().equals("-")) {
            color = getDashColor();
        }
        return color;
    }

    /**
     * With rate 3.2%, mark 1 gives ↑3.2%, mark -1 gives ↓3.2%, and marks 0 and - give 3.2%. Any
     * other mark gives an empty label, even when a rate is set.
     */
    public String getRateLabel() {
        String label = "";
        if (getRateMark().equals("1")) {
            label = getUpArrow() + getRate();
        } else if (getRateMark().equals("-1")) {
            label = getDownArrow() + getRate();
        } else if (getRateMark().equals("0")) {
            label = getRate();
        } else if (getRateMark().equals("-")) {
            label = getRate();
        }
        return label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBuildArea(String buildArea) {
        this.buildArea = buildArea;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDealYear() {
        return dealYear;
    }

    public void setDealYear(String dealYear) {
        this.dealYear = dealYear;
    }

    /**
     * An empty price shows as a dash, so the cell is never blank.
     */
    public String getPrice() {
        String p = price.equals("") ? "-" : price;
        return p;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * This checks price, not priceUnit. When price is empty the unit is hidden, so the display
     * shows only the dash from getPrice.
     */
    public String getPriceUnit() {
        String p = price.equals("") ? "" : priceUnit;
        return p;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRateMark() {
        return rateMark;
    }

    public void setRateMark(String rateMark) {
        this.rateMark = rateMark;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
