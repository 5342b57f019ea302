/*
 * Holds one option with separate id, label and value plus a selected flag, and no setter except
 * for the flag.
 */
package com.lanvavio.android.hk591new.ui.filter.popup.model;

/**
 * One choice of the sale list's "more" popup: the label shown and the value sent to the server; its
 * id is what most "more" keys send (features, guides and tags send the value).
 */
public class FilterOption {
    private String id;
    private String name;
    private String value;
    private boolean selected;

    /**
     * Puts the value in the id slot, so new FilterOption("3 rooms", "3") gives id "3", name "3
     * rooms" and value "3", and the id and value then always match.
     */
    public FilterOption(String name, String value) {
        this(value, name, value);
    }

    public FilterOption(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
