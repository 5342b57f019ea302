/*
 * Checks that opening a house's detail screen adds it to the browse records held by the
 * BrowseRecordStore singleton, in both the Chinese and English detail screens. Each test empties
 * the store first, opens the detail screen, and polls the first record page until it is no longer
 * empty; the first test then reads the record back through the records screen and taps it.
 */
package com.lanvavio.android.hk591new.misc;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.BrowseRecordStore;
import com.lanvavio.android.hk591new.model.ListingData;
import com.lanvavio.android.hk591new.ui.BrowseRecordActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browse records: a house seen in its detail screen is listed in the records and opens again from there. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRecordTest {
    @Test
    public void seenHouseIsListedAndOpensAgain() {
        // The store is a singleton, so it is emptied first; the count of one checked below relies
        // on that.
        BrowseRecordStore.getInstance().clearRecords();
        Intent detail = new Intent(BaseApplication.getInstance(), HouseDetailActivity.class)
                .putExtra("type", "rc_chat").putExtra("houseId", "R1");
        Robolectric.buildActivity(HouseDetailActivity.class, detail).setup();
        // Waits until page 1 of the records holds an entry.
        waitFor(() -> !BrowseRecordStore.getInstance().getRecordPage(1).isEmpty());

        BrowseRecordActivity records = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measures and lays the list out at an exact 1080 by 1920 so its rows exist as child views
        // for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only one house was opened since the clear, so exactly one row is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("西環海景兩房", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // its area as the lists show it
        assertEquals("520呎", ((TextView) row.findViewById(R.id.tvArea)).getText().toString());

        // Tapping the row's content opens the detail again; only the houseId extra is checked.
        row.findViewById(R.id.rlItemContent).performClick();
        Intent again = shadowOf(records).getNextStartedActivity();
        assertEquals("R1", again.getStringExtra("houseId"));
    }

    @Test
    public void houseSeenInEnglishIsRecorded() {
        BrowseRecordStore.getInstance().clearRecords();
        Intent detail = new Intent(BaseApplication.getInstance(), EnglishHouseDetailActivity.class)
                .putExtra("type", "1").putExtra("id", "1");
        // The English detail screen, opened with type "1" and id "1", should also add a record.
        Robolectric.buildActivity(EnglishHouseDetailActivity.class, detail).setup();
        waitFor(() -> !BrowseRecordStore.getInstance().getRecordPage(1).isEmpty());

        ListingData seen = BrowseRecordStore.getInstance().getRecordPage(1).get(0);
        assertEquals("R1", seen.getTitle());
        assertEquals("西環海景兩房", seen.getArea());
    }
}
