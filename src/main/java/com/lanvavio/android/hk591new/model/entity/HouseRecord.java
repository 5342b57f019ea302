/*
 * An option of the "more" filter. url is written by either setUrl or setKey and read by getKey, so
 * whichever of the two setters runs last decides the key.
 */
package com.lanvavio.android.hk591new.model.entity;

/**
 * 「更多」篩選的一個選項：title 是顯示的文字，subtitle 是送出的值，url 是送出的參數名，count 是
 * 在其清單中的序號。
 */
public class HouseRecord {
    private String title;
    private String subtitle;
    private String url;
    private int count;
    private boolean selected;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 設定送出的參數名（url）。 */
    public void setKey(String key) {
        // Example: setUrl("a") followed by setKey("b") leaves getKey returning "b".
        this.url = key;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 顯示的文字（title）。 */
    public String getName() {
        return title;
    }

    /** 送出的值（subtitle）。 */
    public String getValue() {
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
}
