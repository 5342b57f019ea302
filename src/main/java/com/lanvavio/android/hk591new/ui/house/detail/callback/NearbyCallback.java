/*
 * One callback carries the home id and all nearby data together, with facilities mapping each kind
 * to its list of names.
 */
package com.lanvavio.android.hk591new.ui.house.detail.callback;

import java.util.HashMap;
import java.util.List;

/** The facilities around a new home (by kind, each kind's names), its school net and MTR line. */
public interface NearbyCallback {

    void onNearbyLoaded(String id, HashMap<String, List<String>> facilities, String schoolNet, String mtr);
}
