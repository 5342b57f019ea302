/*
 * Fills a white scrolling column with one TextView per deal record each time setData runs; the
 * dialog keeps no list of its own.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.ui.house.detail.data.DealRecord;

import java.util.List;

/** A new home's latest deals, one row each: date, unit, area, price and price per foot. */
public class DealListDialog extends Dialog {
    private final LinearLayout rows;

    public DealListDialog(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(24, 24, 24, 24);
        scroll.addView(rows);
        setContentView(scroll);
    }

    public void setData(List<DealRecord> deals) {
        // Old rows are removed first, so repeated calls replace rather than append, and null
        // leaves the dialog empty.
        rows.removeAllViews();
        if (deals == null) {
            return;
        }
        for (DealRecord deal : deals) {
            TextView row = new TextView(getContext());
            row.setTextColor(0xFF333333);
            row.setPadding(0, 12, 0, 12);
            // Fields are joined by two spaces; a null field prints as the text "null" through
            // string concatenation.
            row.setText(deal.getDate() + "  " + deal.getUnit() + "  " + deal.getArea() + "  " + deal.getPrice() + "  "
                    + deal.getUnitPrice());
            rows.addView(row);
        }
    }
}
