package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.houseRows;
import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.openListings;
import static com.lanvavio.android.hk591new.search.Screens.tapOnHome;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's search box: a typed keyword opens the rent list narrowed to it, and the keyword
 * is kept in the search page's history, whose row searches it again.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

    @Test
    public void typedKeywordListsItsListingsAndStaysInTheHistory() {
        Intent open = tapOnHome(R.id.et_home_keyword);
        assertEquals(HouseFilterKeywordActivity.class.getName(), open.getComponent().getClassName());

        HouseFilterKeywordActivity search = Robolectric.buildActivity(HouseFilterKeywordActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_search_history).getVisibility());
        ((EditText) search.findViewById(R.id.filter_keyword)).setText("灣仔");
        search.findViewById(R.id.filter_search_btn).performClick();
        Intent result = next(search);
        assertEquals(HouseListActivity.class.getName(), result.getComponent().getClassName());

        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, result).setup().get();
        ListView listView = list.findViewById(R.id.house_list);
        waitFor("the keyword's listings", () -> houseRows(listView) != null && houseRows(listView).getCount() > 0);
        int named = openListings("type=1&keywords=%E7%81%A3%E4%BB%94");
        assertTrue(named < openListings("type=1"));
        assertEquals(named, houseRows(listView).getCount());
        for (Object item : houseRows(listView).getItems()) {
            House house = (House) item;
            assertTrue(house.getTitle(), house.getTitle().contains("灣仔") || house.getAddress().contains("灣仔"));
        }

        HouseFilterKeywordActivity again = Robolectric.buildActivity(HouseFilterKeywordActivity.class,
                tapOnHome(R.id.et_home_keyword)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.filter_list_layout).getVisibility());
        tapRow(again.findViewById(R.id.keyword_list_view), "灣仔");
        assertEquals("灣仔", next(again).getStringExtra("filterKeyword"));
    }
}
