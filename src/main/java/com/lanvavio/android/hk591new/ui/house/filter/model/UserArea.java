/*
 * Id and name are fixed when built and never change; neither is checked for null or empty.
 */
package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 新盤篩選的一個面積選項：id 與名稱。
 */
public class UserArea {
    private final String id;
    private final String name;

    public UserArea(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
