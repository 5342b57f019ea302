/*
 * Immutable id/name pair; FilterListener.onRegionSelected passes a list of these with their
 * RegionOption, so several sections of one region can be chosen together.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

/**
 * A section of a region in the English listing list's region filter: the id the list request
 * sends as section, and its label.
 */
public class SectionItem {
    private final String id;
    private final String name;

    public SectionItem(String id, String name) {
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
