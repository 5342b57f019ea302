/*
 * Holds an estate's title lines and its units. Only position has a setter, so the title, subtitle
 * and the contents of details come from outside these methods.
 */
package com.lanvavio.android.hk591new.model.newhouse;

import java.util.ArrayList;
import java.util.List;

/**
 * 價單列表中的一個樓盤及其單位。
 */
public class NewHouseUnit {
    private String title;
    private String subtitle;
    /**
     * Starts as an empty list, and no method here replaces it, so getDetails returns that same
     * list.
     */
    private List<UnitDetail> details = new ArrayList<>();
    private int position;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<UnitDetail> getDetails() {
        return details;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
