/*
 * Immutable pair fixed at construction; FilterListener.onFacilitiesSelected passes a list of
 * these, so several ranges can be chosen at once.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

/**
 * One price range of the English listing list's price filter: its label and the value the list
 * request sends.
 */
public class FacilityItem {
    private final String name;
    private final String value;

    public FacilityItem(String name, String value) {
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
