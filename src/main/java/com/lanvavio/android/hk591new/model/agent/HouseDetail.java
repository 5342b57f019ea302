/*
 * A unit holder whose renamed getters let a shared row view read unit values: getTitle gives unit,
 * getAddress gives area, getPrice gives shortPrice and getType gives rentReturnRate. Because
 * getAddress and getArea read the same field, they always return the same value.
 */
package com.lanvavio.android.hk591new.model.agent;

/**
 * 樓盤的一個在售單位，及分享與跳轉所需的連結。
 */
public class HouseDetail {
    /**
     * All fields start as null, and each getter returns null for a field that was never set.
     */
    private String houseId;
    private String unit;
    private String area;
    private String shortPrice;
    /**
     * subPrice has a getter of its own; getPrice returns only shortPrice.
     */
    private String subPrice;
    private String rentReturnRate;
    private String houseLink;
    private String detailLink;
    private String maxReturnRate;
    private String shareText;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** 單位名稱（unit）。 */
    public String getTitle() {
        return unit;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /** 單位面積（area）。 */
    public String getAddress() {
        return area;
    }

    public String getArea() {
        return area;
    }

    public void setShortPrice(String shortPrice) {
        this.shortPrice = shortPrice;
    }

    /** 售價（short_price）。 */
    public String getPrice() {
        return shortPrice;
    }

    public void setSubPrice(String subPrice) {
        this.subPrice = subPrice;
    }

    public String getSubPrice() {
        return subPrice;
    }

    public void setRentReturnRate(String rentReturnRate) {
        this.rentReturnRate = rentReturnRate;
    }

    /** 租金回報率（rent_return_rate）。 */
    public String getType() {
        return rentReturnRate;
    }

    public String getHouseLink() {
        return houseLink;
    }

    public void setHouseLink(String houseLink) {
        this.houseLink = houseLink;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public String getMaxReturnRate() {
        return maxReturnRate;
    }

    public void setMaxReturnRate(String maxReturnRate) {
        this.maxReturnRate = maxReturnRate;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
}
