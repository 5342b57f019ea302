/*
 * Plain holder for one district row: id, name and count are fixed by the constructor, and a row
 * position and selected flag are set afterwards.
 */
package com.lanvavio.android.hk591new.ui.filter.popup.model;

/**
 * A district of an area in the sale list's region popup, with its listing count and row position.
 */
public class DistrictItem {
    private String id;
    private String name;
    /**
     * Kept as display text exactly as shown; nothing here parses it.
     */
    private String count;
    private int position;
    /**
     * Starts false, and selection is set per item, so keeping a single district chosen is up to
     * the caller.
     */
    private boolean selected;

    public DistrictItem(String id, String name, String count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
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
