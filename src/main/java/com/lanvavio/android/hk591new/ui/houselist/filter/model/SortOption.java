/*
 * Immutable name/value pair; both filter listeners' onSortSelected pass one alongside a separate
 * int (orderType or selectedIndex).
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

/**
 * One order of the sale list's sort menu: its label and the order value the list request sends.
 */
public class SortOption {
    private final String name;
    private final String value;

    public SortOption(String name, String value) {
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
