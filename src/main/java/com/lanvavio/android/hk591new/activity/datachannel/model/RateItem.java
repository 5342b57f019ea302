/*
 * Holds one rate row copied from a string map. It derives the rate color and arrow label from the
 * rate mark, and turns the percent text into a fraction. Each derived getter calls methods on the
 * stored strings, so rate_mark and percent must be present in the map before getRateColor,
 * getRateLabel or getPercentValue run.
 */
package com.lanvavio.android.hk591new.activity.datachannel.model;

import java.io.Serializable;
import java.util.HashMap;

public class RateItem implements Serializable {
    private static final long serialVersionUID = -2960000826426592030L;
    private String id;
    private String name;
    private String type;
    private String usePrice;
    // ↑, ↓
    private String rate;
    private String rateMark;
    private String percent;

    /**
     * getRateLabel puts these before the rate for marks 1 and -1.
     */
    private String upArrow = "↑";
    private String downArrow = "↓";

    private String prefix = "";
    private String dashText = "-";
    private String suffix = "";

    /**
     * Flat, dash and default share one value, so getRateColor colors only marks 1 and -1
     * distinctly.
     */
    private int upColor = 0xFF2AB877;
    private int downColor = 0xFFFF2626;
    private int flatColor = 0xFF808080;
    private int dashColor = 0xFF808080;
    private int defaultColor = 0xFF808080;

    public RateItem(HashMap<String, String> input) {
        setId(input.get("id"));
        setName(input.get("name"));
        setType(input.get("type"));
        setUsePrice(input.get("use_price"));
        setRate(input.get("rate"));
        setRateMark(input.get("rate_mark"));
        setPercent(input.get("percent"));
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
     * Exact string matches in order, and any other mark keeps the default. For example, mark 1
     * returns upColor.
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
     * Mark -1 with rate 2% gives ↓2%. Marks 0 and - give 2% with no arrow, and an unknown mark
     * gives an empty string.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsePrice() {
        return usePrice;
    }

    public void setUsePrice(String usePrice) {
        this.usePrice = usePrice;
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

    public String getPercent() {
        return percent;
    }

    public Float getPercentValue() {
        String p = getPercent();
        Float value = 0.0f;
        // Only text containing % is parsed; text such as 12.5 without the sign leaves the value at
        // 0. replaceAll removes every % before Float.valueOf, which throws NumberFormatException
        // on text that is not a number.
        if (p.contains("%")) {
            value = Float.valueOf(p.replaceAll("%",""));
        }
        // Division by 100 turns a percentage into a fraction: 12.5% becomes 12.5 and then 0.125,
        // and a value left at 0 stays 0.
        value = value / 100f;
        return value;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

}
