/*
 * Collects the ids of listings seen on screen into an insertion-ordered set and measures visible
 * time with a pause/resume clock. stop() sends both in one EventTracker2 report and starts a new
 * batch. Count, sort and click events go out at once through EventTracker.
 */
package com.lanvavio.android.hk591new.ui.houselist.common.tracker;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.EventTracker2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The sale list's browse statistics: the listings that came into view while the screen was shown
 * are sent in one batch (ids joined with '#', with the time spent) when it stops; the result count,
 * the chosen order and the listings opened are sent as events.
 */
public class ResultTracker {

    private static final String PAGE = "sale_list";
    /**
     * A set, so an id scrolled past many times is sent once, in the order it was first seen.
     */
    private final Set<String> shownIds = new LinkedHashSet<>();
    private long startTime = System.currentTimeMillis();
    private long shownTime = 0;
    private boolean paused = false;

    public void trackScroll(List<House> items, int first, int last) {
        if (items == null || paused) return;
        // The range is clamped to the list. For example, first -1 and last 10 with 5 items visit
        // indexes 0 to 4.
        for (int i = Math.max(0, first); i <= last && i < items.size(); i++) {
            House house = items.get(i);
            if (house != null && !TextUtils.isEmpty(house.getHouseId())) {
                shownIds.add(house.getHouseId());
            }
        }
    }

    public void trackCount(String total) {
        // "" + total turns a null total into "null".
        EventTracker.trackEvent("列表頁結果數", "" + total);
    }

    public void trackSort(String order) {
        EventTracker.trackEvent("列表頁排序", "" + order);
    }

    public void trackClick(House house) {
        if (house != null) {
            EventTracker.trackEvent("列表頁物件點擊", "" + house.getHouseId());
        }
    }

    public void pause() {
        if (!paused) {
            // Example: paused 3000 ms after start, then resumed and paused again 2500 ms later,
            // gives shownTime 5500 ms, which stop reports as "5".
            shownTime += System.currentTimeMillis() - startTime;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            startTime = System.currentTimeMillis();
            paused = false;
        }
    }

    /** Sends the listings shown since the last batch, then starts a new one. */
    public void stop() {
        // Leaves the tracker paused, so trackScroll ignores rows until resume() is called.
        pause();
        if (!shownIds.isEmpty()) {
            EventTracker2.report(String.valueOf(System.currentTimeMillis() / 1000), "2", PAGE,
                    TextUtils.join("#", shownIds), String.valueOf(shownTime / 1000), "0", "0", "0");
            shownIds.clear();
        }
        // Reset even when no ids were sent, so time from a batch without listings is discarded.
        shownTime = 0;
    }
}
