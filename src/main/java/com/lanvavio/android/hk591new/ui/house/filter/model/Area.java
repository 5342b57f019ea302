/*
 * Holds an id and a name fixed at construction; the constructor takes both as given, even null.
 */
package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 新盤篩選的一個區域：id 與名稱。
 */
public class Area {
    private final String id;
    private final String name;

    public Area(String id, String name) {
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
