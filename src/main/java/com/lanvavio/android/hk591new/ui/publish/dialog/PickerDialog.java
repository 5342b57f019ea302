/*
 * Shows a single-choice list at the bottom of the screen. Its rows are the "name" entries of
 * option maps that are kept in a parallel list, so a row position indexes both the adapter and
 * data. The checked row is remembered as an index in selection, which survives setData calls and
 * dismissal and is applied again when the data is replaced. A row tap records the index, closes
 * the dialog, then reports the tapped map and its position to the listener.
 */
package com.lanvavio.android.hk591new.ui.publish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A one-column picker at the bottom of the screen over option maps ("name" shown, "value" kept).
 * Tapping a row closes it and hands the row's map and position to the listener; the picked row
 * stays checked for the next opening.
 */
public class PickerDialog extends Dialog {

    private final List<Map<String, String>> data = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final ListView listView;
    private OnItemSelectListener<Map<String, String>> listener;
    /**
     * -1 means nothing is checked; the value may also point past the current list, in which case
     * no row shows as checked.
     */
    private int selection = -1;

    public PickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish_picker);
        Window window = getWindow();
        // getWindow can be null, so the bottom gravity and full-width layout are applied only when
        // a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        listView = findViewById(R.id.picker_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before dismissing, so a later reopening shows this row
                // checked.
                setSelection(position);
                dismiss();
                if (listener != null) {
                    listener.onItemSelect(view, data.get(position), position);
                }
            }
        });
    }

    public void setData(List<Map<String, String>> options) {
        data.clear();
        adapter.clear();
        if (options != null) {
            data.addAll(options);
            for (Map<String, String> option : options) {
                // Rows are added in option order, so adapter position i always matches
                // data.get(i).
                adapter.add(option.get("name"));
            }
        }
        adapter.notifyDataSetChanged();
        // Applies the previous index again, not the previous option: if the new list is ordered
        // differently, the same position is checked, e.g. index 2 stays checked as whatever option
        // is third now.
        setSelection(selection);
    }

    public void setOnSelectListener(OnItemSelectListener<Map<String, String>> listener) {
        this.listener = listener;
    }

    /** Checks the row at this position (none when it is outside the list). */
    public void setSelection(int position) {
        // The index is kept even when it is out of range, so getSelection can return a position
        // that no row shows as checked.
        selection = position;
        listView.clearChoices();
        if (position >= 0 && position < data.size()) {
            listView.setItemChecked(position, true);
        }
    }

    /** Checks the row whose name or value is this text. */
    public void setSelected(String nameOrValue) {
        for (int i = 0; i < data.size(); i++) {
            Map<String, String> option = data.get(i);
            // Matches either field, so "3" finds an option whose name or value is "3". The first
            // match wins, and a null or unmatched text leaves the current check as it was.
            if (nameOrValue != null && (nameOrValue.equals(option.get("name")) || nameOrValue.equals(option.get("value")))) {
                setSelection(i);
                return;
            }
        }
    }

    public int getSelection() {
        return selection;
    }
}
