/*
 * Builds, for each map entry, one blue heading for the kind and one block of names, all inside a
 * white scroll view. The map is remembered so that callers can ask hasData before showing the
 * dialog.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The facilities around a new home, by kind (schools, MTR, shops...), each kind's names on a line. */
public class NearbyDialog extends Dialog {
    private final LinearLayout rows;
    /**
     * Kept only for hasData; the rows themselves are built once, in setData.
     */
    private HashMap<String, List<String>> facilities;

    public NearbyDialog(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(24, 24, 24, 24);
        scroll.addView(rows);
        setContentView(scroll);
    }

    public void setData(HashMap<String, List<String>> facilities) {
        this.facilities = facilities;
        // Old rows are cleared before the null check, so setData(null) empties the dialog and
        // makes hasData false.
        rows.removeAllViews();
        if (facilities == null) {
            return;
        }
        // HashMap order is unspecified, so the kinds do not appear in any set order.
        for (Map.Entry<String, List<String>> kind : facilities.entrySet()) {
            TextView title = new TextView(getContext());
            title.setTextColor(0xFF0C5FFE);
            title.setText(kind.getKey());
            rows.addView(title);
            TextView names = new TextView(getContext());
            names.setTextColor(0xFF333333);
            names.setPadding(0, 8, 0, 20);
            // Names are joined with newlines, one per line; each kind's list must be non-null.
            names.setText(TextUtils.join("\n", kind.getValue()));
            rows.addView(names);
        }
    }

    public boolean hasData() {
        // False for a null or empty map, including before setData is ever called.
        return facilities != null && facilities.size() > 0;
    }
}
