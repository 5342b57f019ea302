/*
 * Holds one transaction record copied from a string map and builds its display strings. These are
 * a one-line location summary, labels for price, holding period and trade date, and the same
 * rate-mark color and arrow logic as the other deal models. getSummary, getHoldingPeriodLabel and
 * getTradeDateLabel call equals directly on their fields, so those fields must be non-null.
 * getPriceLabel checks its two prices for null first. Empty values become a dash in labels or are
 * dropped from the summary.
 */
package com.lanvavio.android.hk591new.activity.datachannel.model;

import java.io.Serializable;
import java.util.HashMap;

public class DealRecord implements Serializable {
    private static final long serialVersionUID = -2960000826426592030L;
    private String communityName;
    private String block;
    private String floor;
    private String unit;
    private String useArea;
    private String buildArea;
    private String cid;
    private String fid;
    private String type;
    private String usePrice;
    private String buildPrice;
    private String dealDate;
    private String price;
    private String priceUnit;
    private String ownDays;
    // ↑, ↓
    private String rate;
    private String rateMark;
    private String dealId;

    /**
     * getRateLabel puts these before the rate for marks 1 and -1.
     */
    private String upArrow = "↑";
    private String downArrow = "↓";

    private String prefix = "";
    private String dashText = "-";
    private String suffix = "";

    /**
     * getRateColor picks from these. Flat, dash and default hold the same value, so only marks 1
     * and -1 stand out.
     */
    private int upColor = 0xFF2AB877;
    private int downColor = 0xFFFF2626;
    private int flatColor = 0xFF808080;
    private int dashColor = 0xFF808080;
    private int defaultColor = 0xFF808080;

    /**
     * Each absent key stores null. The rate getters call equals on rateMark, so rate_mark must be
     * present.
     */
    public DealRecord(HashMap<String, String> input) {
        setCommunityName(input.get("community_name"));
        setBlock(input.get("block"));
        setFloor(input.get("floor"));
        setUnit(input.get("unit"));
        setUseArea(input.get("use_area"));
        setBuildArea(input.get("build_area"));
        setCid(input.get("cid"));
        setFid(input.get("fid"));
        setType(input.get("type"));
        setUsePrice(input.get("use_price"));
        setBuildPrice(input.get("build_price"));
        setDealDate(input.get("deal_date"));
        setPrice(input.get("price"));
        setPriceUnit(input.get("price_unit"));
        setOwnDays(input.get("own_days"));
        setRate(input.get("rate"));
        setRateMark(input.get("rate_mark"));
        setDealId(input.get("deal_id"));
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
     * Exact string matches in order. An unknown or empty mark keeps the default color; for
     * example, mark 0 returns flatColor.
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
     * Mark 1 with rate 5% gives ↑5% and mark -1 gives ↓5%. Marks 0 and - give 5%, and any other
     * mark gives an empty string.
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

    public String getCommunityName() { return communityName; }
    public void setCommunityName(String communityName) { this.communityName = communityName; }

    public String getBlock() { return block; }
    public void setBlock(String block) { this.block = block; }

    public String getFloor() { return floor; }
    public void setFloor(String floor) { this.floor = floor; }

    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }

    public String getUseArea() { return useArea; }
    public void setUseArea(String useArea) { this.useArea = useArea; }

    public String getBuildArea() { return buildArea; }
    public void setBuildArea(String buildArea) { this.buildArea = buildArea; }

    public void setCid(String cid) { this.cid = cid; }

    public String getFid() { return fid; }
    public void setFid(String fid) { this.fid = fid; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getUsePrice() { return usePrice; }
    public void setUsePrice(String usePrice) { this.usePrice = usePrice; }

    public String getBuildPrice() { return buildPrice; }
    public void setBuildPrice(String buildPrice) { this.buildPrice = buildPrice; }

    public String getDealDate() { return dealDate; }
    public void setDealDate(String dealDate) { this.dealDate = dealDate; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    public String getPriceUnit() { return priceUnit; }
    public void setPriceUnit(String priceUnit) { this.priceUnit = priceUnit; }

    public String getOwnDays() { return ownDays; }
    public void setOwnDays(String ownDays) { this.ownDays = ownDays; }

    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }

    public String getRateMark() { return rateMark; }
    public void setRateMark(String rateMark) { this.rateMark = rateMark; }

    public void setDealId(String dealId) { this.dealId = dealId; }

    /**
     * Starts from the community name and appends each non-empty part, leaving empty parts out.
     * Block, floor and unit each follow two spaces, and build area follows four. For example, name
     * A, block B, empty floor, unit C and build area 500 give "A  B  C    500".
     */
    public String getSummary() {
        String summary = getCommunityName();
        summary = summary + (getBlock().equals("") ? ""  : "  " + getBlock());
        summary = summary + (getFloor().equals("") ? ""  : "  " + getFloor());
        summary = summary + (getUnit().equals("") ? ""  : "  " + getUnit());
        summary = summary + (getBuildArea().equals("") ? ""  : "    " + getBuildArea());
        // When build area is empty, use area gets four spaces instead of two. It then keeps the
        // same gap after the unit that a build area would have had: name A and use area 400 alone
        // give "A    400".
        summary = summary + (getUseArea().equals("") ? ""  :
                (getBuildArea().equals("") ? "  " + "  " : "  ")
                + getUseArea());


        return summary;
    }

    /**
     * A price is kept only if it is non-null, non-empty and not exactly 0. The kept prices are
     * joined with no separator, so two present values run together after the prefix. Build price
     * 12000 with use price 0 gives the prefix then 12000, and neither kept gives the prefix then a
     * dash.
     */
    public String getPriceLabel() {
        String bPrice = (getBuildPrice() != null && !getBuildPrice().equals("")
                && !getBuildPrice().equals("0")) ? (getBuildPrice()) : "";
        String uPrice = (getUsePrice() != null && !getUsePrice().equals("")
                && !getUsePrice().equals("0")) ? (getUsePrice()) : "";
        String label = (bPrice+uPrice).equals("") ? "呎價：-" : "呎價：" + bPrice + uPrice;
        return label;
    }

    public String getHoldingPeriodLabel() {
        // An empty own-days value shows as a dash after the fixed prefix. ownDays must be non-null
        // because equals is called on it.
        String label = getOwnDays().equals("") ? "上手持有時間：-" : "上手持有時間：" + getOwnDays();
        return label;
    }

    public String getTradeDateLabel() {
        // Same pattern for the deal date: empty gives a dash, and null is not allowed.
        String label = getDealDate().equals("") ? "交易時間：-" : "交易時間：" + getDealDate();
        return label;
    }

    /**
     * Price and unit are joined first, and the dash is used only when the joined text is empty. A
     * unit with an empty price therefore still shows the unit alone.
     */
    public String getPriceDisplay(){
        String display = (getPrice()+getPriceUnit()).equals("") ? "-" :
                (getPrice()+getPriceUnit());
        return display;
    }

}
