/*
 * Immutable after construction; getId and getName return exactly what was passed in, null
 * included.
 */
package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 新盤篩選的一個更多篩選的選項：id 與名稱。
 */
public class MoreFilterItem {
    private final String id;
    private final String name;

    public MoreFilterItem(String id, String name) {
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
