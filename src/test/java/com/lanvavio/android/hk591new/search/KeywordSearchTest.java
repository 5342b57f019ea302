package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.et_home_keyword).performClick();
        Intent open = next(main);
        assertEquals(HouseFilterKeywordActivity.class.getName(), open.getComponent().getClassName());

        HouseFilterKeywordActivity search = Robolectric.buildActivity(HouseFilterKeywordActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_search_history).getVisibility());
        ((EditText) search.findViewById(R.id.filter_keyword)).setText("灣仔");
        search.findViewById(R.id.filter_search_btn).performClick();
        Intent result = next(search);
        assertEquals(HouseListActivity.class.getName(), result.getComponent().getClassName());

        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, result).setup().get();
        ListView listView = list.findViewById(R.id.house_list);
        waitFor("the keyword's listings", () -> rows(listView) != null && rows(listView).getCount() > 0);
        // Five open rent listings name 灣仔.
        assertEquals(5, rows(listView).getCount());
        for (Object item : rows(listView).getItems()) {
            House house = (House) item;
            assertTrue(house.getTitle(), house.getTitle().contains("灣仔") || house.getAddress().contains("灣仔"));
        }

        main.findViewById(R.id.et_home_keyword).performClick();
        HouseFilterKeywordActivity again = Robolectric.buildActivity(HouseFilterKeywordActivity.class, next(main)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.filter_list_layout).getVisibility());
        tapRow(again.findViewById(R.id.keyword_list_view), "灣仔");
        assertEquals("灣仔", next(again).getStringExtra("filterKeyword"));
    }

    private static HouseListAdapter rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof HouseListAdapter ? (HouseListAdapter) adapter : null;
    }
}
