/*
 * Holds three single-choice columns whose option maps are kept in options by column index (0
 * rooms, 1 halls, 2 toilets), so a checked row position maps straight back to its map.
 * setOpenEnabled must come before setData, because the room filter is applied only while filling.
 * Each fill checks the column's first row, and setSelected or selectOpen may then move the checks.
 * The confirm button closes the dialog and sends the checked map of each column, or null for an
 * empty column.
 */
package com.lanvavio.android.hk591new.ui.publish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.dialog.listener.RoomSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The layout picker of the posting form: rooms, halls and toilets side by side (a column without
 * options is hidden). The rooms' first option, value "0", is the open plan; it is left out unless
 * the open plan is enabled. Confirming hands the checked option of each column to the listener.
 */
public class SpaceDialog extends Dialog {

    /**
     * The room value that marks the open plan; both the filter in setData and selectOpen look it
     * up.
     */
    private static final String OPEN_VALUE = "0";

    /**
     * Indexed as rooms, halls, toilets; the same index picks the matching list in options.
     */
    private final ListView[] columns = new ListView[3];
    private final List<List<Map<String, String>>> options = new ArrayList<>();
    private boolean openEnabled = false;
    private RoomSelectListener listener;

    public SpaceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish_space);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        columns[0] = findViewById(R.id.space_rooms);
        columns[1] = findViewById(R.id.space_halls);
        columns[2] = findViewById(R.id.space_toilets);
        // One empty list per column, so options.get(column) never fails before setData runs.
        for (int i = 0; i < 3; i++) {
            options.add(new ArrayList<Map<String, String>>());
        }
        findViewById(R.id.space_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRoomSelected(checked(0), checked(1), checked(2));
                }
            }
        });
    }

    public void setOpenEnabled(boolean openEnabled) {
        this.openEnabled = openEnabled;
    }

    public void setData(List<Map<String, String>> rooms, List<Map<String, String>> halls, List<Map<String, String>> toilets) {
        List<Map<String, String>> roomOptions = new ArrayList<>();
        if (rooms != null) {
            for (Map<String, String> room : rooms) {
                // With the open plan disabled, room values "0","1","2" become "1","2", so row 0
                // then means value "1"; that is why the filtered list, not the input, is stored.
                if (openEnabled || !OPEN_VALUE.equals(room.get("value"))) {
                    roomOptions.add(room);
                }
            }
        }
        fill(0, roomOptions);
        fill(1, halls);
        fill(2, toilets);
    }

    public void setOnSelectListener(RoomSelectListener listener) {
        this.listener = listener;
    }

    /** Checks the open plan among the rooms. */
    public void selectOpen() {
        // Does nothing when the open plan was filtered out, because value "0" is then absent from
        // the room list.
        check(0, OPEN_VALUE);
    }

    /** Checks the options with these values (an empty value leaves its column as it is). */
    public void setSelected(String roomValue, String hallValue, String toiletValue) {
        check(0, roomValue);
        check(1, hallValue);
        check(2, toiletValue);
    }

    private void fill(int column, List<Map<String, String>> data) {
        List<Map<String, String>> list = options.get(column);
        list.clear();
        List<String> names = new ArrayList<>();
        if (data != null) {
            list.addAll(data);
            for (Map<String, String> option : data) {
                names.add(option.get("name"));
            }
        }
        columns[column].setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        // A column with no options is hidden, so a null halls list leaves only rooms and toilets
        // visible.
        columns[column].setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        if (!list.isEmpty()) {
            // Defaults to the first row, so confirming without touching a column still returns an
            // option.
            columns[column].setItemChecked(0, true);
        }
    }

    private void check(int column, String value) {
        List<Map<String, String>> list = options.get(column);
        // A null or empty value skips the loop, and an unmatched value runs through it without
        // effect; either way the column's current check stays.
        for (int i = 0; value != null && !value.isEmpty() && i < list.size(); i++) {
            if (value.equals(list.get(i).get("value"))) {
                columns[column].setItemChecked(i, true);
                return;
            }
        }
    }

    private Map<String, String> checked(int column) {
        List<Map<String, String>> list = options.get(column);
        int position = columns[column].getCheckedItemPosition();
        // Guards against no checked row (a negative position) and against an empty column,
        // returning null for either.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }
}
