package com.lanvavio.android.hk591new.ui.filter.popup.model;

/**
 * One choice of the sale list's "more" popup: the label shown and the value sent to the server.
 */
public class FilterOption {
    private String name;
    private String value;
    private boolean selected;

    public FilterOption(String name, String value) {
        this.name = name;
        this.value = value;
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
