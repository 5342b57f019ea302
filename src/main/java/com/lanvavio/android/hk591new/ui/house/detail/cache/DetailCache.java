/*
 * Static, process-wide map from home id to its last detail, with every method locked on the class;
 * put also remembers the id written last so clearDetail can drop just that entry, while clearAll
 * empties everything.
 */
package com.lanvavio.android.hk591new.ui.house.detail.cache;

import com.lanvavio.android.hk591new.ui.house.detail.data.NewHouseDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * New homes' details kept in memory while their pages are open, so that a page opened again (a
 * recommended home, the same home from another list) shows the last copy at once while the server's
 * answer comes.
 */
public class DetailCache {
    /**
     * Nothing evicts entries on its own; they stay until clearDetail or clearAll removes them.
     */
    private static final Map<String, NewHouseDetail> details = new HashMap<>();
    /**
     * Only the latest put is tracked; after clearDetail it is null, so a second call removes
     * nothing even if older entries remain.
     */
    private static String lastId;

    private DetailCache() {
    }

    public static synchronized void put(String id, NewHouseDetail detail) {
        // A null id or detail is ignored, leaving both the map and lastId unchanged.
        if (id != null && detail != null) {
            details.put(id, detail);
            lastId = id;
        }
    }

    public static synchronized NewHouseDetail get(String id) {
        return id == null ? null : details.get(id);
    }

    /** Drops the detail kept last. */
    public static synchronized void clearDetail() {
        if (lastId != null) {
            details.remove(lastId);
            lastId = null;
        }
    }

    public static synchronized void clearAll() {
        details.clear();
        lastId = null;
    }
}
