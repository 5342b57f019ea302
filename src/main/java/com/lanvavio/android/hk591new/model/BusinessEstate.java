/*
 * Maps an estate reply's values onto ListingItem's generic row fields through named setters, so a
 * shared row view can read them with the base getters. estateId is its only field of its own.
 * Every field starts as an empty string.
 */
package com.lanvavio.android.hk591new.model;

/**
 * An estate of the business zone as its list replies give it. Its row lines are the listing
 * row's: the business count is the info line, the starting offer the price line and the number
 * who joined the area line; a joined estate's own offer and rank are its name and date lines.
 */
public class BusinessEstate extends ListingItem {
    private String estateId = "";

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stored in info, so getInfo and getShowInfo both return the business count.
     */
    public void setBusinessCount(String businessCount) {
        this.info = businessCount;
    }

    public void setLevelPrice(String levelPrice) {
        this.price = levelPrice;
    }

    public void setJoinCount(String joinCount) {
        this.area = joinCount;
    }

    public String getCover() {
        return imageUrl;
    }

    public void setCover(String cover) {
        this.imageUrl = cover;
    }

    public void setOfferPrice(String offerPrice) {
        // Overwrites name, so getName returns the offer price, not an estate name.
        this.name = offerPrice;
    }

    public void setRank(String rank) {
        // Stored in date, so getDate returns the rank.
        this.date = rank;
    }

    /**
     * Returns the same value as the inherited getInfo.
     */
    public String getShowInfo() {
        return info;
    }
}
