/*
 * Base row holder: subclasses fill its protected fields through their own named setters, and the
 * base offers getters only. Every field starts as an empty string, so an unset line reads as
 * empty, not null.
 */
package com.lanvavio.android.hk591new.model;

/**
 * One row of the business zone's lists (the estates open for business, the ones the user follows
 * and the ones the user has joined): a title, a cover image and the lines the rows show.
 */
public class ListingItem {
    protected String title = "";
    /**
     * Subclasses reuse these generic fields for other meanings; BusinessEstate, for example, puts
     * the offer price in name and the rank in date.
     */
    protected String name = "";
    protected String info = "";
    protected String price = "";
    protected String area = "";
    protected String date = "";
    protected String imageUrl = "";

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getPrice() {
        return price;
    }

    public String getArea() {
        return area;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
