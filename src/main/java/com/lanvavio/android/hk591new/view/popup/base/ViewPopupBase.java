/*
 * Keeps a two-level list of parent and child strings with matching tick lists of the same shape,
 * plus one adapter for each level. Subclasses supply getView and getTickData, and the "p" and "c"
 * entries of getTickData set how many ticks the set methods copy. clearTicks blanks all ticks and
 * refreshes both adapters itself. The set methods only overwrite ticks in place, so a refresh has
 * to be requested separately through notifyParentAdapter or notifyChildAdapter.
 */
package com.lanvavio.android.hk591new.view.popup.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class ViewPopupBase extends LinearLayout {
    private ParentAdapter parentAdapter;
    private ChildAdapter childAdapter;

    private List<String> parentList;
    private List<List<String>> childList;
    private List<String> parentTicks;
    private List<List<String>> childTicks;

    public ViewPopupBase(Context context) {
        super(context);
    }

    public ViewPopupBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getView();

    protected abstract HashMap<String, Object> getTickData();

    public HashMap<String, Object> getDefaultData() {
        return null;
    }

    /**
     * Writes "" over entries instead of removing them, so every list keeps its size and its
     * indexes still line up with parentList and childList. Each index of parentList needs a row in
     * both tick lists.
     */
    public void clearTicks() {
        for (int i = 0; i < parentList.size(); i++) {
            parentTicks.set(i, "");
            int size = childTicks.get(i).size();
            for (int j = 0; j < size; j++) {
                childTicks.get(i).set(j, "");
            }
        }
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    public void notifyChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    public void notifyParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    public List<List<String>> getChildList() {
        return childList;
    }

    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    public ParentAdapter getParentAdapter() {
        return parentAdapter;
    }

    public List<String> getParentList() {
        return parentList;
    }

    public List<String> getParentTicks() {
        return parentTicks;
    }

    /**
     * A null argument leaves the ticks unchanged. For each parent index i, this copies as many
     * entries as the "c" tick data has in row i, so both ticks and childTicks need at least that
     * many entries in that row.
     */
    public void setChildTicks(List<List<String>> ticks) {
        if (ticks == null)
            return;
        List<List<String>> childTD = (List<List<String>>) getTickData().get("c");
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childTD.get(i).size(); j++) {
                childTicks.get(i).set(j, ticks.get(i).get(j));
            }
        }
    }

    /**
     * A null argument leaves the ticks unchanged. Otherwise the number of entries copied is the
     * size of the "p" tick data, and ticks must be at least that long.
     */
    public void setParentTicks(List<String> ticks) {
        if (ticks == null)
            return;
        List<String> parentTD = (List<String>) getTickData().get("p");
        for (int i = 0; i < parentTD.size(); i++) {
            parentTicks.set(i, ticks.get(i));
        }
    }

}
