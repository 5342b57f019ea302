/*
 * Rebuilds the dim layer's rows from the device's sale browse history and reports the history
 * count to a ScrollCallback. refresh counts the records first. Only when there are some does it
 * read the first history page and take up to five House entries as plain white text rows. The
 * listener is told even when the activity's layout has no dim layer.
 */
package com.lanvavio.android.hk591new.ui.sale.list.view.panel;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.houselist.common.callback.ScrollCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sale list's browse-record panel, shown in the list's dim layer: the sale listings viewed
 * lately (the device's browse history). On each refresh it lists them and tells the listener the
 * record kind (1, browse history) and how many there are, or 0 and 0 with none.
 */
public class DropdownPanel {

    /**
     * The record type by which countHistory and getHistoryList filter for sale listings.
     */
    private static final String SALE_TYPE = "2";
    /**
     * At most this many rows are shown, however many entries the first history page holds.
     */
    private static final int SHOWN = 5;

    private final Activity activity;
    private ScrollCallback listener;

    public DropdownPanel(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ScrollCallback listener) {
        this.listener = listener;
    }

    public void refresh() {
        HouseRecordDao records = HouseRecordDao.getInstance(activity);
        int count = records.countHistory(SALE_TYPE);
        LinearLayout panel = activity.findViewById(R.id.dim_layout);
        if (panel != null) {
            // Old rows are removed first, so repeated refreshes don't stack rows.
            panel.removeAllViews();
            List<House> houses = new ArrayList<>();
            if (count > 0) {
                // Only page 1 of the history is read; a null page, non-map data or non-list items
                // leave the row list empty.
                Map<String, Object> page = records.getHistoryList(1, SALE_TYPE, new ArrayList<House>());
                Object data = page == null ? null : page.get("data");
                Object items = data instanceof Map ? ((Map<?, ?>) data).get("items") : null;
                if (items instanceof List) {
                    for (Object item : (List<?>) items) {
                        if (item instanceof House && houses.size() < SHOWN) houses.add((House) item);
                    }
                }
            }
            for (House house : houses) {
                TextView row = new TextView(activity);
                // 12dp converted to pixels for this screen, e.g. 36px at density 3.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        activity.getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setBackgroundColor(Color.WHITE);
                row.setTextColor(Color.parseColor("#333333"));
                row.setText(house.getTitle());
                panel.addView(row);
            }
            // This never makes the panel visible: it stays visible only if it already was and now
            // has rows, and is hidden otherwise.
            panel.setVisibility(panel.getVisibility() == View.VISIBLE && houses.size() > 0 ? View.VISIBLE : View.GONE);
        }
        if (listener != null) {
            listener.onScroll(count > 0 ? 1 : 0, count);
        }
    }
}
