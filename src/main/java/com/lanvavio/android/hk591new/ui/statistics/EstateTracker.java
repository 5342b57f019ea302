/*
 * Reports a contact tap on a sale listing as a browse event through EventTracker2, stamped with
 * the current time in whole seconds. Callers use the shared instance, and track keeps no state.
 */
package com.lanvavio.android.hk591new.ui.statistics;

import com.lanvavio.android.hk591new.util.EventTracker2;

/**
 * Contact taps on a sale listing's photo and video screens, sent as a browse statistic of that
 * listing: a 1 in the WhatsApp, phone or chat place marks the channel tapped.
 */
public class EstateTracker {

    public static final EstateTracker instance = new EstateTracker();

    /** The last count is a further channel that the screens always pass as 0; it is not sent. */
    public void track(String type, String houseId, int whatsApp, int phone, int im, int other) {
        // Values go out as time, type, "estate", id, "0", chat, phone, WhatsApp, the reverse of
        // the parameter order; e.g. a phone tap ends with "0", "1", "0".
        EventTracker2.report(String.valueOf(System.currentTimeMillis() / 1000), type, "estate", houseId, "0",
                String.valueOf(im), String.valueOf(phone), String.valueOf(whatsApp));
    }
}
