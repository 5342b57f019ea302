/*
 * Checks that tapping the estate list's search box opens the estate search, and that the search
 * screen's cancel button finishes it. Each test builds only the screen it needs.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertTrue;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.estate.list.view.EstateListActivity;
import com.lanvavio.android.hk591new.ui.estate.search.EstateSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The estate list's search box opens the estate search; cancel returns to the page that opened it. */
@RunWith(RobolectricTestRunner.class)
public class EstateSearchTest {
    @Test
    public void listsSearchBoxOpensTheSearch() {
        EstateListActivity list = Robolectric.buildActivity(EstateListActivity.class).setup().get();
        // The search field acts as a button here: a click opens the search screen instead of
        // taking text.
        list.findViewById(R.id.etSearch).performClick();
        // Screens.next is given the list and the screen class that should follow it.
        Screens.next(list, EstateSearchActivity.class);
    }

    @Test
    public void cancelClosesTheSearch() {
        EstateSearchActivity search = Robolectric.buildActivity(EstateSearchActivity.class).setup().get();
        // Cancel finishes the search screen, which leaves the user on whatever page opened it.
        search.findViewById(R.id.tvCancel).performClick();
        assertTrue(search.isFinishing());
    }
}
