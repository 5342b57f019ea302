/*
 * Wraps a ListView in a focusable, full-width popup shown as a drop-down below an anchor view.
 * setData replaces the popup's own list of maps and refreshes the adapter. Rows show user_name and
 * mobile from each map, and a tapped row passes its map and position to the listener.
 */
package com.lanvavio.android.hk591new.ui.account.allocation.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drop-down list of the child accounts (user_name and mobile of each) under the allocation
 * screen's account row; a tap hands the chosen account to the listener.
 */
public class UserSelectPopup extends PopupWindow {
    private final List<HashMap<String, String>> users = new ArrayList<>();
    private final BaseAdapter adapter;

    public UserSelectPopup(Activity activity, final HouseTypeSelectListener<HashMap<String, String>> listener) {
        // The popup is focusable (the last argument), so it takes focus while shown. With a
        // background set and outside touches enabled, a tap outside dismisses it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_user_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return users.size();
            }

            @Override
            public Object getItem(int position) {
                return users.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused and its two texts overwritten, so both fields must be
                // set here for every position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_select, parent, false);
                HashMap<String, String> user = users.get(position);
                ((TextView) row.findViewById(R.id.item_user_select_name)).setText(user.get("user_name"));
                ((TextView) row.findViewById(R.id.item_user_select_mobile)).setText(user.get("mobile"));
                return row;
            }
        };
        ListView list = getContentView().findViewById(R.id.popup_user_select_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The map handed over is the same object as in the list passed to setData, since
                // addAll copies references only.
                listener.onSelect(view, users.get(position), position);
            }
        });
    }

    public void setData(List<HashMap<String, String>> data) {
        // data must not be null. The list is copied, so later changes to the caller's list do not
        // reach the adapter until setData is called again.
        users.clear();
        users.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }
}
