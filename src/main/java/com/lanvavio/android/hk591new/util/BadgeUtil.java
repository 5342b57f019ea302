/*
 * Writes a count as text into a MsgView; a null badge is ignored.
 */
package com.lanvavio.android.hk591new.util;

import com.lanvavio.android.hk591new.widget.MsgView;

/**
 * Puts a count on a badge.
 */
public class BadgeUtil {

    public static void setBadgeCount(MsgView badge, int count) {
        if (badge == null) {
            return;
        }
        // Zero and negative counts are written as they are.
        badge.setText(String.valueOf(count));
    }
}
