/*
 * Fixes the contract the screens use on every filter popup, whatever its layout: they read the
 * option lists and the parallel tick lists, write saved ticks back, and ask for the adapters to be
 * refreshed. Subclasses supply the data and the views; this class holds no state of its own.
 */
package com.lanvavio.android.hk591new.view.popup.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A filter popup of the list and map screens: a parent list, a child list per parent, and tick
 * lists that run parallel to them ("1" ticked, "" not). The screen reads and restores the ticks
 * through these members, so the popup can be reset to the last submitted choice when it opens.
 * buildData gives the labels shown and their initial ticks, buildDefaultData the value codes
 * aligned with them, both under "p" (parents) and "c" (children).
 */
public abstract class BaseFilterPopup extends LinearLayout {

    /**
     * Only a Context constructor is declared, so every subclass passes through super(context).
     */
    public BaseFilterPopup(Context context) {
        super(context);
    }

    public abstract int getView();

    public abstract SingleChoiceAdapter getParentAdapter();

    public abstract List<String> getParentList();

    public abstract List<List<String>> getChildList();

    public abstract List<String> getParentTicks();

    public abstract List<List<String>> getChildTicks();

    public abstract void setParentTicks(List<String> ticks);

    public abstract void setChildTicks(List<List<String>> ticks);

    public abstract void refreshParentAdapter();

    public abstract void refreshChildAdapter();

    /** Unticks everything. */
    public abstract void resetTicks();

    /**
     * Protected, unlike buildDefaultData, so only subclasses call it; screens see the labels and
     * ticks through the getters.
     */
    protected abstract HashMap<String, Object> buildData();

    public abstract HashMap<String, Object> buildDefaultData();
}
