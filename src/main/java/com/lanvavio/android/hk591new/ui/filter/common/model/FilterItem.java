/*
 * A plain holder of three strings with no defaults: each getter returns null until its setter has
 * run.
 */
package com.lanvavio.android.hk591new.ui.filter.common.model;

/**
 * One chosen filter shown as a removable chip above the sale list: its kind (type), the label and
 * the value sent to the server.
 */
public class FilterItem {
    private String type;
    private String name;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
