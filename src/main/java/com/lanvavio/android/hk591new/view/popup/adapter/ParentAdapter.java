/*
 * A subclass of SingleChoiceAdapter that keeps the tick list and the showTick flag itself and
 * reads both in getView, after the base class has built the row.
 */
package com.lanvavio.android.hk591new.view.popup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.R;

import java.util.List;

/**
 * The left (parent) list of the two-level filter popups (ViewLocation, ViewPrice, ViewPurpose...):
 * SingleChoiceAdapter under the names those popups call. The tick list ("1" = ticked) is set
 * through setItems or setTicks; the new-house style is SingleChoiceAdapter's blue highlight; with
 * the tick shown, a ticked row's iv_selected image (where its layout has one) shows a check.
 */
public class ParentAdapter extends SingleChoiceAdapter {

    private List<String> tickList;
    private boolean showTick = false;

    public ParentAdapter(Context context, int resource, List<String> titles, int selectedRes, int normalRes) {
        // The base constructor takes normalRes before selectedRes, so the arguments are swapped to
        // match.
        super(context, resource, titles, normalRes, selectedRes);
    }

    @Override
    public void setTicks(List<String> ticks) {
        super.setTicks(ticks);
        // The list object passed in is kept, so later edits to it show on the next getView.
        this.tickList = ticks;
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
        // Only stores the flag; the rows change on their next getView.
        this.showTick = showTick;
    }

    public void setTickMode(boolean tickMode) {
        setShowTick(tickMode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView checkView = (ImageView) view.findViewById(R.id.iv_selected);
        if (checkView != null) {
            // Missing or out-of-range entries count as unticked: ticks ["0","1"] tick only row 1,
            // and row 2 lies past the list's size.
            boolean ticked = tickList != null && tickList.size() > position && "1".equals(tickList.get(position));
            if (showTick && ticked) {
                checkView.setImageResource(R.drawable.ic_done_orange_24dp);
                checkView.setFocusable(false);
            } else {
                // Rows are recycled, so an unticked row clears any check its view may still show
                // from another position.
                checkView.setImageDrawable(null);
            }
        }
        return view;
    }
}
