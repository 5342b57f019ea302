/*
 * A subclass of MultiChoiceAdapter that keeps its own copy of the selected position for
 * getSelectedPosition. It maps several setter names onto two base setters, so setShowTick,
 * setTickMode and setMultiSelect overwrite one another, as do setNewHouse and setNewStyle.
 */
package com.lanvavio.android.hk591new.view.popup.adapter;

import android.content.Context;

import java.util.List;

/**
 * The right (child) list of the two-level filter popups: MultiChoiceAdapter under the names those
 * popups call. A multi-select list, or one with the tick shown, marks ticked rows with the check
 * icon; the new-house style is MultiChoiceAdapter's blue highlight.
 */
public class ChildAdapter extends MultiChoiceAdapter {

    /**
     * -1 until setSelectedPosition is first called.
     */
    private int selectedPosition = -1;

    public ChildAdapter(Context context, int resource, List<String> titles, int selectedRes, int normalRes) {
        // The base constructor takes the normal resource before the selected one; this constructor
        // takes them the other way round and swaps them.
        super(context, resource, titles, normalRes, selectedRes);
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        super.setSelectedPosition(selectedPosition);
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setItems(List<String> ticks) {
        setTicks(ticks);
    }

    public void setNewHouse(boolean newHouse) {
        setBlueHighlight(newHouse);
    }

    public void setNewStyle(boolean newStyle) {
        setBlueHighlight(newStyle);
    }

    public void setShowTick(boolean showTick) {
        setCheckIconVisible(showTick);
    }

    public void setTickMode(boolean tickMode) {
        setCheckIconVisible(tickMode);
    }

    public void setMultiSelect(boolean multiSelect) {
        setCheckIconVisible(multiSelect);
    }
}
