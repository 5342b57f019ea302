/*
 * Drives HouseFilterActivity with channelId "1". Row 0 starts the region picker for a result,
 * picking 九龍 there opens the section picker, and the section screen's confirmed result is handed
 * back to the filter screen. The price row is found by its 租金 label, and its common picker's
 * result is fed back the same way. Each result is delivered between pause and resume, as when an
 * activity returns to the one that started it, and idle lets the rows redraw before shown reads
 * their value text. Finally head_right_btn must start HouseListActivity.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.idle;
import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.HouseFilterActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterCommonActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterRegionActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterSectionActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The rent filter screen: region then district through the region and section pickers, a price
 * through the common picker, each shown on its row, and the search opening the rent list.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseFilterTest {

    @Test
    public void pickedRegionDistrictAndPriceShowOnTheFilterRows() {
        Intent open = new Intent().putExtra("channelId", "1");
        ActivityController<HouseFilterActivity> screen = Robolectric.buildActivity(HouseFilterActivity.class,
                open.setClass(RuntimeEnvironment.getApplication(), HouseFilterActivity.class)).setup();
        HouseFilterActivity filter = screen.get();
        ListView rows = filter.findViewById(R.id.list_view);

        // getView builds a fresh row view only so the click has a view to carry; position and id
        // are both 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowActivity.IntentForResult regionOpen = shadowOf(filter).getNextStartedActivityForResult();
        assertNotNull(regionOpen);
        assertEquals(HouseFilterRegionActivity.class.getName(), regionOpen.intent.getComponent().getClassName());
        // The region picker is built from the exact intent the filter screen started, so it gets
        // the same extras.
        HouseFilterRegionActivity region = Robolectric.buildActivity(HouseFilterRegionActivity.class, regionOpen.intent).setup().get();
        tapRow(region.findViewById(R.id.list_view), "九龍");
        // Picking a region starts the section picker as a plain next activity, and its result is
        // taken from the section screen.
        Intent sectionOpen = next(region);
        assertEquals(HouseFilterSectionActivity.class.getName(), sectionOpen.getComponent().getClassName());
        HouseFilterSectionActivity section = Robolectric.buildActivity(HouseFilterSectionActivity.class, sectionOpen).setup().get();
        tapRow(section.findViewById(R.id.list_view), "九龍城");
        // The section picker sets its result only when head_right_btn is tapped, as the RESULT_OK
        // check shows.
        section.findViewById(R.id.head_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(section).getResultCode());
        screen.pause();
        // The section's result is delivered under the region request's intent, because the filter
        // screen only started the region picker.
        shadowOf(filter).receiveResult(regionOpen.intent, Activity.RESULT_OK, shadowOf(section).getResultIntent());
        screen.resume();
        idle();
        assertEquals("九龍-九龍城", shown(rows, 0));

        // Every row is scanned, so if several rows contain 租金 the last one is used.
        int priceRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (Screens.find(rows.getAdapter().getView(i, null, rows), "租金") != null) priceRow = i;
        }
        rows.performItemClick(rows.getAdapter().getView(priceRow, null, rows), priceRow, priceRow);
        ShadowActivity.IntentForResult commonOpen = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(HouseFilterCommonActivity.class.getName(), commonOpen.intent.getComponent().getClassName());
        HouseFilterCommonActivity common = Robolectric.buildActivity(HouseFilterCommonActivity.class, commonOpen.intent).setup().get();
        // Unlike the section picker, tapping a price row sets the result without any confirm
        // button.
        tapRow(common.findViewById(R.id.list_view), "$10,000-$15,000");
        screen.pause();
        shadowOf(filter).receiveResult(commonOpen.intent, Activity.RESULT_OK, shadowOf(common).getResultIntent());
        screen.resume();
        idle();
        assertEquals("$10,000-$15,000", shown(rows, priceRow));
        // The price result must not overwrite the region already shown on row 0.
        assertEquals("the region stays", "九龍-九龍城", shown(rows, 0));

        filter.findViewById(R.id.head_right_btn).performClick();
        assertEquals(HouseListActivity.class.getName(), next(filter).getComponent().getClassName());
    }

    private static String shown(ListView rows, int position) {
        // The value is read from a newly built row view, so it reflects the adapter's data rather
        // than a view drawn earlier.
        TextView value = rows.getAdapter().getView(position, null, rows).findViewById(R.id.filter_item_val_text);
        return value.getText().toString();
    }
}
