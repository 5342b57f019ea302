/*
 * An area in the two-level region filter. Its fields are read as id (title), name (subtitle) and
 * count (url). Its districts sit in items, which both getItems and getSubItems return.
 */
package com.lanvavio.android.hk591new.model.entity;

import java.util.List;

/**
 * 一個區域及其分區：title 是區域 id，subtitle 是名稱，url 是樓盤數（house_num）。
 */
public class HouseGroup {
    private String title;
    private String subtitle;
    private String url;
    /**
     * Null until setItems is called; after that, both getters return the same list reference.
     */
    private List<HouseItem> items;
    private boolean selected;
    private int position;

    public void setTitle(String title) {
        this.title = title;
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

    /** 區域 id（title）。 */
    public String getId() {
        return title;
    }

    /** 區域名稱（subtitle）。 */
    public String getName() {
        return subtitle;
    }

    /** 樓盤數（url）。 */
    public String getCount() {
        // The count is text, so "12" is shown as it is and must be parsed before any arithmetic.
        return url;
    }

    public void setItems(List<HouseItem> items) {
        this.items = items;
    }

    public List<HouseItem> getItems() {
        return items;
    }

    /**
     * The same list as getItems, not a copy.
     */
    public List<HouseItem> getSubItems() {
        return items;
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

    /** 在區域列表中的位置，由列表綁定時設定。 */
    public int getPosition() {
        return position;
    }
}
