/*
 * Plain holder for one group row whose key doubles as its id, keeping the child list passed in,
 * plus a row position and selected flag set later.
 */
package com.lanvavio.android.hk591new.ui.filter.purpose.model;

import java.util.List;

/**
 * A purpose group (key) of the sale list's type popup, with its child purposes and listing count.
 */
public class PurposeGroupItem {
    /**
     * Returned by both getKey and getId, so the two always agree.
     */
    private String key;
    private String name;
    private String count;
    /**
     * Stored as passed, not copied, and getChildren hands back the same list, so edits to it
     * change this group's children.
     */
    private List<PurposeChildItem> children;
    /**
     * Starts at 0 until setPosition stores the bound row index.
     */
    private int position;
    private boolean selected;

    public PurposeGroupItem(String key, String name, String count, List<PurposeChildItem> children) {
        this.key = key;
        this.name = name;
        this.count = count;
        this.children = children;
    }

    public String getKey() {
        return key;
    }

    /** The purpose id that the list request sends: the key. */
    public String getId() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public List<PurposeChildItem> getChildren() {
        return children;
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
