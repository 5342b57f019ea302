/*
 * Name and value are fixed at construction, while the section list starts empty and is filled by
 * whoever builds the option.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the English listing list's region filter: its label, the value the list request
 * sends as region, and its sections.
 */
public class RegionOption {
    private final String name;
    private final String value;
    /**
     * getSections returns this list itself, so sections are added through it; a region with none
     * keeps an empty list.
     */
    private final List<SectionItem> sections = new ArrayList<>();

    public RegionOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<SectionItem> getSections() {
        return sections;
    }
}
