/*
 * Plain holder for one purpose row whose value doubles as its id, with a row position and selected
 * flag set after construction.
 */
package com.lanvavio.android.hk591new.ui.filter.purpose.model;

/**
 * A purpose within a group of the sale list's type popup: value sent to the server, label and listing count.
 */
public class PurposeChildItem {
    /**
     * Returned by both getValue and getId, so the two can never differ.
     */
    private String value;
    private String name;
    /**
     * Kept as display text; nothing here parses it.
     */
    private String count;
    private int position;
    /**
     * Starts false; selecting one child here does not clear the others.
     */
    private boolean selected;

    public PurposeChildItem(String value, String name, String count) {
        this.value = value;
        this.name = name;
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    /** The building type id that the list request sends: the value. */
    public String getId() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
