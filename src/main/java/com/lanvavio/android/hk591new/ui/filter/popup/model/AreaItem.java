/*
 * Plain holder for one area row: id, name, count and districts are fixed by the constructor, while
 * the row position and selected flag are set later by whoever binds or taps the row.
 */
package com.lanvavio.android.hk591new.ui.filter.popup.model;

import java.util.List;

/**
 * An area of the sale list's region popup: its districts, the listing count shown beside its name, and its row position once bound.
 */
public class AreaItem {
    private String id;
    private String name;
    /**
     * Kept as the display text beside the name; nothing here parses it.
     */
    private String count;
    /**
     * Stored as passed, not copied, so the caller's list and getDistricts share one list.
     */
    private List<DistrictItem> districts;
    /**
     * Starts at 0 until setPosition stores the bound row index.
     */
    private int position;
    private boolean selected;

    public AreaItem(String id, String name, String count, List<DistrictItem> districts) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.districts = districts;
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

    public List<DistrictItem> getDistricts() {
        return districts;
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
