/*
 * Hosts MoreFilterView on a bare Activity, taps option texts and then its confirm button, and
 * reads back what it hands to SearchPanelListener. The listener copies the option list from
 * onOptionsLoaded into confirmed and counts onDismissRequested calls. From those the tests see the
 * confirmed selection and whether the panel asked to close. JUnit makes a new test instance for
 * each test method, so confirmed and dismissed start empty and zero every time.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.activity.newhouse.search.MoreFilterView;
import com.lanvavio.android.hk591new.model.entity.HouseEntry;
import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;
import com.lanvavio.android.hk591new.model.entity.HouseRecord;
import com.lanvavio.android.hk591new.model.entity.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit search's "more" panel: floor is one choice, sale status several ("在售" chosen from the
 * start); confirming hands each choice on with its request key and value.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSearchFilterTest {
    /**
     * Replaced, not appended, on each onOptionsLoaded call, so it holds only the latest list
     * handed over.
     */
    private final List<HouseRecord> confirmed = new ArrayList<>();
    /**
     * Counts onDismissRequested calls; confirming once must ask exactly once.
     */
    private int dismissed;

    @Test
    public void floorIsSingleChoiceAndStatusesAddUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoreFilterView panel = new MoreFilterView(activity, listener());
        View root = panel.getRootView();

        // Floor is single choice, so the second tap replaces the first: only 10/F～20/F (value 3)
        // stays. 待售 is added to the status 在售 that is chosen from the start.
        tap(root, "20/F～30/F");
        tap(root, "10/F～20/F");
        tap(root, "待售");
        root.findViewById(R.id.btn_new_house_more_sure).performClick();

        assertEquals(1, dismissed);
        List<String> chosen = new ArrayList<>();
        for (HouseRecord r : confirmed) {
            chosen.add(r.getKey() + "=" + r.getValue() + " " + r.getName());
        }
        // Three choices: one floor and two statuses.
        assertEquals(3, chosen.size());
        // Each entry reads "key=value name", so this checks the request key, the value sent and
        // the label together.
        assertTrue(chosen.toString(), chosen.contains("floor=3 10/F～20/F"));
        assertTrue(chosen.toString(), chosen.contains("status=2 在售"));
        assertTrue(chosen.toString(), chosen.contains("status=1 待售"));
    }

    @Test
    public void tappingTheChosenOptionAgainDropsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = new MoreFilterView(activity, listener()).getRootView();

        // The second tap on the chosen floor drops it, and tapping the preset 在售 drops that too,
        // so nothing is left chosen.
        tap(root, "地下層");
        tap(root, "地下層");
        tap(root, "在售");
        root.findViewById(R.id.btn_new_house_more_sure).performClick();

        assertTrue(confirmed.isEmpty());
    }

    /**
     * Fails naming the missing option rather than with a null pointer.
     */
    private static void tap(View root, String text) {
        TextView view = find(root, text);
        if (view == null) throw new AssertionError("no option " + text);
        view.performClick();
    }

    private static TextView find(View v, String text) {
        // Exact match and no visibility check, unlike Screens.find, so a label only containing the
        // text is not taken, while a hidden option still is.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only the dismiss and options callbacks record anything; the price, area and filter callbacks
     * are not used by this panel's confirm.
     */
    private SearchPanelListener listener() {
        return new SearchPanelListener() {
            @Override
            public void onPriceChosen(HouseEntry info) {
            }

            @Override
            public void onAreaConfirmed(HouseGroup parent, List<HouseItem> items) {
            }

            @Override
            public void onFilterSelected(UserSession data) {
            }

            @Override
            public void onDismissRequested() {
                dismissed++;
            }

            @Override
            public void onOptionsLoaded(List<HouseRecord> list) {
                confirmed.clear();
                confirmed.addAll(list);
            }

            @Override
            public void onPriceEntered(String type, String min, String max) {
            }
        };
    }
}
