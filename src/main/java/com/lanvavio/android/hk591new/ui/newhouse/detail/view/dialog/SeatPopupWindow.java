/*
 * setData turns each block map into a tappable row showing its "seat_name", and show drops the
 * window under the anchor. A row tap hands the whole map and its index to the listener and leaves
 * dismissing the window to it.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.DataUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The list of a new home's blocks (seats) under the block filter; a tap hands the block (its
 * "seat_id", "seat_name" and "unit_list") and its position to the listener.
 */
public class SeatPopupWindow extends PopupWindow {
    private final Context context;
    private final LinearLayout rows;
    private final HouseTypeSelectListener<HashMap<String, Object>> listener;

    public SeatPopupWindow(Context context, HouseTypeSelectListener<HashMap<String, Object>> listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        setContentView(scroll);
        // The window takes the full width, with its height taken from the rows.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // With focus and outside touches on, a tap outside the list or the back key closes the
        // window.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setData(List<HashMap<String, Object>> seats) {
        rows.removeAllViews();
        if (seats == null) {
            return;
        }
        for (int i = 0; i < seats.size(); i++) {
            final HashMap<String, Object> seat = seats.get(i);
            // Copied into finals for the click listener; the index is the row's position in the
            // given list.
            final int position = i;
            TextView row = new TextView(context);
            row.setTextColor(0xFF333333);
            row.setPadding(32, 24, 32, 24);
            row.setText(DataUtils.getMapString(seat, "seat_name"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the rows do nothing when tapped.
                    if (listener != null) {
                        listener.onSelect(v, seat, position);
                    }
                }
            });
            rows.addView(row);
        }
    }

    public void show(View anchor) {
        // Shows the window below the anchor, aligned to its left edge.
        showAsDropDown(anchor);
    }
}
