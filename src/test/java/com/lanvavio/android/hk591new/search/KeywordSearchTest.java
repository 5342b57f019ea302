/*
 * Tests the home page's keyword search by building each activity from the intent the step before
 * it started, with Screens helpers reading the next started intent, tapping rows and counting open
 * listings. Expected counts come from openListings with the same query the list sends, so results
 * are checked against the listing data rather than fixed numbers. The history test opens the
 * search page twice: the first search stores the keyword, and the second opening must show it as a
 * row that searches again.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.find;
import static com.lanvavio.android.hk591new.search.Screens.foundRows;
import static com.lanvavio.android.hk591new.search.Screens.houseRows;
import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.openListings;
import static com.lanvavio.android.hk591new.search.Screens.tap;
import static com.lanvavio.android.hk591new.search.Screens.tapOnHome;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The home page's search box: a typed keyword opens the rent list narrowed to it, and the keyword
 * is kept in the search page's history, whose row searches it again; 取消 closes the search page.
 * A hot search (an estate's name) lists the estate's listings, then the recommended rows.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

    @Test
    public void typedKeywordListsItsListingsAndStaysInTheHistory() {
        // tapOnHome returns the intent the home page starts when the given view is tapped.
        Intent open = tapOnHome(R.id.et_home_keyword);
        assertEquals(HouseFilterKeywordActivity.class.getName(), open.getComponent().getClassName());

        HouseFilterKeywordActivity search = Robolectric.buildActivity(HouseFilterKeywordActivity.class, open).setup().get();
        // Before any search the empty-history view shows; this check must come before the search
        // that adds a history row.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_search_history).getVisibility());
        ((EditText) search.findViewById(R.id.filter_keyword)).setText("灣仔");
        search.findViewById(R.id.filter_search_btn).performClick();
        // next returns the intent the search page started.
        Intent result = next(search);
        assertEquals(HouseListActivity.class.getName(), result.getComponent().getClassName());

        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, result).setup().get();
        ListView listView = list.findViewById(R.id.house_list);
        List<House> found = foundRows(listView);
        int named = openListings("type=1&keywords=%E7%81%A3%E4%BB%94");
        // The keyword's count must be below the unfiltered rent count, so the keyword really
        // narrows the list.
        assertTrue(named < openListings("type=1"));
        assertEquals(named, found.size());
        for (House house : found) {
            // Each row must name the keyword in its title or address; the title is the failure
            // message.
            assertTrue(house.getTitle(), house.getTitle().contains("灣仔") || house.getAddress().contains("灣仔"));
        }

        HouseFilterKeywordActivity again = Robolectric.buildActivity(HouseFilterKeywordActivity.class,
                tapOnHome(R.id.et_home_keyword)).setup().get();
        // The history list shows now that one keyword has been searched.
        assertEquals(View.VISIBLE, again.findViewById(R.id.filter_list_layout).getVisibility());
        tapRow(again.findViewById(R.id.keyword_list_view), "灣仔");
        // Tapping the history row starts a new search with that keyword as filterKeyword.
        assertEquals("灣仔", next(again).getStringExtra("filterKeyword"));
    }

    @Test
    public void cancelClosesTheKeywordScreenWithoutASearch() {
        HouseFilterKeywordActivity search = Robolectric.buildActivity(HouseFilterKeywordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseFilterKeywordActivity.class)).setup().get();
        Button cancel = search.findViewById(R.id.head_right_btn);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertTrue(search.isFinishing());
        // The page finishes without starting any other activity.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void houseTypePickedInThePopupStillSearchesAfterTheScreenComesBack() {
        ActivityController<HouseFilterKeywordActivity> screen = Robolectric.buildActivity(HouseFilterKeywordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseFilterKeywordActivity.class)).setup();
        HouseFilterKeywordActivity search = screen.get();
        search.findViewById(R.id.ll_house_type).performClick();
        // Taps 買屋 in the house-type popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "買屋");
        // Stopping and restarting the screen checks that the picked type outlives the lifecycle,
        // not only the live field.
        screen.pause().stop().restart().start().resume();
        ((EditText) search.findViewById(R.id.filter_keyword)).setText("灣仔");
        search.findViewById(R.id.filter_search_btn).performClick();
        // 買屋 must come out as channelId 2.
        assertEquals("2", next(search).getStringExtra("channelId"));
    }

    @Test
    public void hotSearchListsTheEstatesListingsThenTheRecommendedRows() {
        // Taps the hot search showing 沙田第一城 on the home page.
        Intent open = tapOnHome("沙田第一城");
        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        ListView listView = list.findViewById(R.id.house_list);
        // 沙田第一城 is R4's estate; R4's title and address don't name it.
        List<House> found = foundRows(listView);
        assertEquals(openListings("type=1&keywords=%E6%B2%99%E7%94%B0%E7%AC%AC%E4%B8%80%E5%9F%8E"), found.size());
        // R4 comes first though its title and address lack the estate's name, so the match goes by
        // estate and not by text.
        assertEquals("R4", found.get(0).getHouseCode());

        // The section header shows as such, and the recommended rows after it show.
        HouseListAdapter rows = houseRows(listView);
        // The row right after the matched listings is the section header.
        View header = rows.getView(found.size(), null, listView);
        assertEquals("為你推薦", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertTrue(rows.getCount() > found.size() + 1);
        // Each row after the header must show its own title, so recommended rows render as
        // listings and not as headers.
        for (int i = found.size() + 1; i < rows.getCount(); i++) {
            assertTrue(find(rows.getView(i, null, listView), rows.getItems().get(i).getTitle()) != null);
        }
    }
}
