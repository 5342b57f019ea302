package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertTrue;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.estate.search.EstateSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The estate search page: cancel returns to the page that opened it. */
@RunWith(RobolectricTestRunner.class)
public class EstateSearchTest {
    @Test
    public void cancelClosesTheSearch() {
        EstateSearchActivity search = Robolectric.buildActivity(EstateSearchActivity.class).setup().get();
        search.findViewById(R.id.tvCancel).performClick();
        assertTrue(search.isFinishing());
    }
}
