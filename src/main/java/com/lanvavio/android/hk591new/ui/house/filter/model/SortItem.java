/*
 * The constructor takes the name first and then the value, the reverse of the id-then-name order
 * of the other filter models.
 */
package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 新盤列表的一個排序方式：名稱與送出的 sort 值。
 */
public class SortItem {
    private final String name;
    private final String value;

    public SortItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
