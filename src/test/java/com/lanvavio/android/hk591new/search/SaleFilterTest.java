/*
 * Builds the sale filter bar inside a bare Activity, drives its area popup to a region and a
 * district, and captures the choice through an OnFilterSelectListener that writes two fields.
 * Those fields then supply the region and district ids for a direct HouseLoader request, whose
 * callback collects the rows and the total. The main looper is idled by hand between taps and
 * while polling, because tasks posted to it run only when it is idled.
 */
package com.lanvavio.android.hk591new.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;
import com.lanvavio.android.hk591new.ui.houselist.common.callback.HouseLoadCallback;
import com.lanvavio.android.hk591new.ui.houselist.common.model.HouseLoader;
import com.lanvavio.android.hk591new.ui.houselist.filter.FilterManager;
import com.lanvavio.android.hk591new.ui.houselist.filter.listener.OnFilterSelectListener;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PriceOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sale list's filter bar: a region and district chosen in the area panel are what the list
 * asks the server stand-in for, and its answer holds only that district's sale listings, paged.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleFilterTest {

    /**
     * Set only by onDistrictSelected; if confirm never reports a choice they stay null, and the
     * asserts below fail on them.
     */
    private AreaItem chosenArea;
    private List<DistrictItem> chosenDistricts;

    @Test
    public void areaPanelChoiceFiltersTheSaleListing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bar is a plain LinearLayout given the filter_bar id, with no layout file behind it.
        LinearLayout bar = new LinearLayout(activity);
        bar.setId(R.id.filter_bar);
        activity.setContentView(bar);
        FilterManager filters = new FilterManager(activity, tags -> { });
        filters.setSelectionListener(listener());

        // Tabs are found by tag, and tab 0 opens the area panel.
        bar.findViewWithTag("filter_tab_0").performClick();
        assertTrue(filters.isPopupShowing());
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling after each tap lets the panel fill its district list after the region is tapped,
        // before the district is looked up.
        idle();
        tap(panel, "九龍");
        idle();
        tap(panel, "旺角/油麻地");
        idle();
        panel.findViewWithTag("filter_confirm").performClick();

        assertFalse(filters.isPopupShowing());
        assertEquals("2", chosenArea.getId());
        assertEquals(1, chosenDistricts.size());
        assertEquals("45", chosenDistricts.get(0).getId());
        // After confirm, tab 0 shows the chosen district's name.
        assertEquals("旺角/油麻地", ((TextView) bar.findViewWithTag("filter_tab_0")).getText().toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page_size", "20");
        params.put("region_id", chosenArea.getId());
        params.put("district_ids", chosenDistricts.get(0).getId());
        final List<House> shown = new ArrayList<>();
        // A one-element array lets the anonymous callback write the total; -1 means no answer yet,
        // which is what the polling loop waits on.
        final int[] total = {-1};
        new HouseLoader().load(1, params, new HouseLoadCallback() {
            @Override
            public void onLoadStart(int page) {
            }

            @Override
            public void onLoadSuccess(int page, List<House> items, int count, String afterKey) {
                shown.addAll(items);
                total[0] = count;
            }

            @Override
            public void onLoadFailed(int page, boolean isCancel) {
                // isCancel: the request ended without an error, after its answer.
                if (!isCancel) throw new AssertionError("server stand-in not running (stubs/server/run.sh start)");
            }

            @Override
            public void onLoadCancelled(int page) {
            }
        });
        // Polls for at most 15 seconds, idling the main looper so posted callbacks run and
        // sleeping 20 ms between turns.
        long end = System.currentTimeMillis() + 15_000;
        while (total[0] < 0 && System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
        // The seed holds four sale listings in 旺角/油麻地.
        assertEquals(4, total[0]);
        assertEquals(4, shown.size());
        for (House house : shown) {
            // Every row must be in the chosen district and of type 2, so an answer ignoring
            // district_ids would fail here even with the right count.
            assertEquals("旺角/油麻地", house.getDistrict());
            assertEquals("2", house.getType());
        }
    }

    private OnFilterSelectListener listener() {
        return new OnFilterSelectListener() {
            @Override
            public void onDistrictSelected(AreaItem area, List<DistrictItem> districts, int searchType, boolean reset) {
                chosenArea = area;
                chosenDistricts = districts;
            }

            @Override
            public void onPriceSelected(List<PriceOption> prices, boolean selectAll, boolean reset) {
            }

            @Override
            public void onPurposeSelected(PurposeGroupItem purpose, List<PurposeChildItem> purposeChild, boolean reset) {
            }

            @Override
            public void onMoreSelected(HashMap<String, List<FilterOption>> moreMap,
                                       HashMap<String, FilterOption> moreChoiceMap, int moreCount, boolean reset) {
            }

            @Override
            public void onSortSelected(int orderType, SortOption sortItem) {
            }

            @Override
            public void onFilterButtonMove(int moveX, int moveY) {
            }
        };
    }

    /**
     * Runs every task posted to the main looper so far.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure, since the helper's callers don't declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** Taps the row that shows the text (the nearest view with a click listener). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no row " + text, view);
        // Climbs from the matching text view through its parents until one has a click listener;
        // reaching the top without one fails the test.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("row " + text + " takes no tap", view);
        view.performClick();
    }

    private static View find(View v, String text) {
        // The search is depth-first, so the first match in child order wins, and contentEquals
        // compares the characters of any CharSequence, styled text included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
