/*
 * Builds a popup holding a single text entry and shows or hides it below an anchor view; tapping
 * the entry closes the popup and opens UserHouseActivity with position "0". The popup and its
 * entry are created once in the constructor and reused, so show() toggles the same window each
 * time.
 */
package com.lanvavio.android.hk591new.ui.publish.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity;

/**
 * The posting form's drop-down menu under its top-right button. Its entry leads to the member's
 * listings (樓盤管理, all listings), as the member screen opens them.
 */
public class DropdownMenu {

    private final Activity activity;
    private final PopupWindow popup;

    public DropdownMenu(Activity activity) {
        this.activity = activity;
        TextView entry = new TextView(activity);
        entry.setText("樓盤管理");
        entry.setTextColor(Color.parseColor("#333333"));
        entry.setBackgroundColor(Color.WHITE);
        // Converts 12 density-independent pixels to pixels, e.g. density 3 gives 36 px on each
        // side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first so it does not stay over the screen being left.
                dismiss();
                Intent intent = new Intent(DropdownMenu.this.activity, UserHouseActivity.class);
                // The position goes in as the string "0", not an int, so it arrives as a String
                // extra.
                intent.putExtra("position", "0");
                DropdownMenu.this.activity.startActivity(intent);
            }
        });
        popup = new PopupWindow(entry, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a tap outside the
        // popup dismisses it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        // A second tap on the anchor while the popup is open closes it, so the button works as a
        // toggle.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
