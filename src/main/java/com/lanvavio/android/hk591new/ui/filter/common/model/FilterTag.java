/*
 * Holds one quick filter tag: an id and label fixed at construction and a selected flag that
 * callers toggle, with nothing here keeping only one tag selected at a time.
 */
package com.lanvavio.android.hk591new.ui.filter.common.model;

/**
 * A quick filter label above the sale list; its id is what the list request sends.
 */
public class FilterTag {
    private String id;
    private String name;
    private boolean selected;

    public FilterTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
