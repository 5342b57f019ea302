/*
 * A price filter option whose generic fields are read under filter names: getName gives title,
 * getValue and getId both give subtitle, and getKey and getUrl both give url. selected marks the
 * option as chosen.
 */
package com.lanvavio.android.hk591new.model.entity;

/**
 * 價格篩選的一個選項：title 是顯示的文字，subtitle 是送出的值，url 是送出的參數名。
 */
public class HouseEntry {
    private String title;
    private String subtitle;
    private String url;
    private boolean selected;
    private int position;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** 顯示的文字（title）。 */
    public String getName() {
        return title;
    }

    /** 送出的值（subtitle）。 */
    public String getValue() {
        return subtitle;
    }

    /** 選項的識別，即送出的值（subtitle）。 */
    public String getId() {
        // Two options with the same submitted value share an id; for example, two options with
        // subtitle "0-500" both return "0-500".
        return subtitle;
    }

    /** 送出的參數名（url）。 */
    public String getKey() {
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
