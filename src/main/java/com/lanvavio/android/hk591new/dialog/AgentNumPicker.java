/*
 * Shows a plain list dialog of licence types. setData fills the choices, setOnSelectListener sets
 * who hears the pick, and show builds a fresh dialog from the list as it stands.
 */
package com.lanvavio.android.hk591new.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which agent licence type ("S", "E", ...) a listing is published under; the picked type
 * and its position go to the listener.
 */
public class AgentNumPicker {

    private final Activity activity;
    private final List<String> types = new ArrayList<>();
    private HouseTypeSelectListener<String> listener;

    public AgentNumPicker(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<String> data) {
        // Copies the given strings, so later changes to the caller's list leave the dialog alone;
        // null leaves no choices.
        types.clear();
        if (data != null) {
            types.addAll(data);
        }
    }

    public void setOnSelectListener(HouseTypeSelectListener<String> listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("請選擇牌照類型")
                .setItems(types.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) {
                        // which is the tapped row's index, used to read the type from the same
                        // list. The first argument is always null.
                        listener.onSelect(null, types.get(which), which);
                    }
                })
                .show();
    }
}
