/*
 * Callback for one confirmed pick in a layout dialog, with all three columns delivered together.
 */
package com.lanvavio.android.hk591new.ui.dialog.listener;

import java.util.Map;

/**
 * Told the rooms, halls and toilets picked in the layout dialog, each an option map with "name"
 * and "value" (null for a column the dialog does not show).
 */
public interface RoomSelectListener {

    /**
     * Callers should check each map for null before reading its "name" and "value".
     */
    void onRoomSelected(Map<String, String> room, Map<String, String> hall, Map<String, String> toilet);
}
