/*
 * A district holder: title is read back by getTitle, getId and getValue, so those three always
 * match. subtitle is read by getSubtitle and getName, and url by getUrl and getCount.
 */
package com.lanvavio.android.hk591new.model.entity;

/**
 * 一個分區：title 是分區 id，subtitle 是名稱，url 是樓盤數（house_num）。
 */
public class HouseItem {
    private String title;
    private String subtitle;
    private String url;
    private boolean selected;
    private int position;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** 分區 id（title）。 */
    public String getId() {
        return title;
    }

    /** 分區 id（title），與已選的 id 比對。 */
    public String getValue() {
        // Since the value equals the id, matching a chosen id against getValue compares the
        // district id itself: title "5" matches a chosen "5".
        return title;
    }

    /** 分區名稱（subtitle）。 */
    public String getName() {
        return subtitle;
    }

    /** 樓盤數（url）。 */
    public String getCount() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
