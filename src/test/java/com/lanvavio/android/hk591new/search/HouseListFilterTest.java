/*
 * Opens HouseListActivity for channel 1, waits for its first page of 20 rows and then works the
 * five-button filter bar through its PopupWindows. The rows found on screen, read through
 * foundRows and houseRows, are compared with openListings for the matching query string, so each
 * filter is checked against that count rather than a fixed number. The price test picks a preset
 * and then a typed range from the same popup, which must show again after a pick. The last test
 * scrolls the agents-only list to its end and checks that the owners' listings follow as
 * recommended rows.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.find;
import static com.lanvavio.android.hk591new.search.Screens.foundRows;
import static com.lanvavio.android.hk591new.search.Screens.houseRows;
import static com.lanvavio.android.hk591new.search.Screens.openListings;
import static com.lanvavio.android.hk591new.search.Screens.tap;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The rent list's filter bar: its words and the rows under it at the default size, the price
 * popup's preset and custom ranges (it opens again after a pick), the 格局 popup and the more
 * popup's 代理盤 narrowing the rows, and a list that pages to its end going on to the recommended
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseListFilterTest {

    @Test
    public void filterBarShowsOverTheRows() {
        PullToRefreshListView listView = openRentList().findViewById(R.id.house_list);
        // The two arrays pair up by index: btn1 must read 區域, btn5 must read 更多.
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
        String[] words = {"區域", "租金", "用途", "格局", "更多"};
        View screen = listView.getRootView();
        for (int i = 0; i < buttons.length; i++) {
            TextView button = screen.findViewById(buttons[i]);
            assertEquals(words[i], button.getText().toString());
            // A non-zero width and height are required as well, so a visible button laid out with
            // no size fails.
            assertTrue(words[i] + " shows", button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }
        // The list must be taller than half the root view, so the bar does not crowd it out.
        assertTrue("the list takes the rest", listView.getHeight() > screen.getHeight() / 2);
        // Finding the first row's title in the list's view tree shows that the rows draw under the
        // bar.
        assertTrue("a row shows", find(listView, houseRows(listView).getItems().get(0).getTitle()) != null);
    }

    @Test
    public void presetAndCustomPricesNarrowTheRows() {
        HouseListActivity list = openRentList();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        tapRow(openPopup(list, R.id.btn2).findViewById(R.id.lv_p), "10000-15000元");
        List<House> preset = foundRows(listView);
        // The popup sends the range's code (3).
        assertEquals(openListings("type=1&price=3"), preset.size());
        // The upper bound is 14999, so a row priced exactly 15000 fails this check.
        for (House house : preset) assertTrue(house.getPrice(), inRange(house, 10000, 14999));

        // The same button opens the popup again, and btn_from in it opens the custom range dialog.
        openPopup(list, R.id.btn2).findViewById(R.id.btn_from).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.et_from)).setText("9000");
        ((EditText) custom.findViewById(R.id.et_to)).setText("10000");
        custom.findViewById(R.id.btn_submit).performClick();
        List<House> typed = foundRows(listView);
        // The typed range is sent as rentprice=9000,10000, and both ends count as inside for the
        // check below.
        assertEquals(openListings("type=1&rentprice=9000,10000"), typed.size());
        // A non-empty result keeps the price loop below from passing with nothing to check.
        assertTrue(typed.size() > 0);
        for (House house : typed) assertTrue(house.getPrice(), inRange(house, 9000, 10000));
    }

    @Test
    public void patternPopupNarrowsTheRows() {
        HouseListActivity list = openRentList();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        View popup = openPopup(list, R.id.btn4);
        tapRow(popup.findViewById(R.id.lv_c), "2房");
        tap(popup, "確定");
        List<House> found = foundRows(listView);
        // 2房 is the popup's pattern 2.
        assertEquals(openListings("type=1&pattern=2"), found.size());
        // The pattern must narrow the list without emptying it: fewer rows than the unfiltered
        // rent listings, and more than zero.
        assertTrue(found.size() > 0 && found.size() < openListings("type=1"));
    }

    @Test
    public void agentsListingsPageToTheEndThenTheRecommendedRowsFollow() {
        HouseListActivity list = openRentList();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        View popup = openPopup(list, R.id.btn5);
        tap(popup, "代理盤");
        tap(popup, "確定");
        int agents = openListings("type=1&role=3");
        // More than 20 is needed so that a second page exists beyond the first one loaded.
        assertTrue("the seed holds more than a page of agents' rent listings", agents > 20);
        waitFor("the first page", () -> houseRows(listView).getCount() == 20);

        // Reports first visible 15, 6 visible and 22 in total, then the idle scroll state;
        // together they ask the list for its next page.
        listView.onScroll(listView, 15, 6, 22);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        List<House> found = foundRows(listView);
        assertEquals(agents, found.size());
        // R1 is used as a known owner's listing, so it must not appear among the agents' rows.
        assertTrue("R1 is an owner's", found.stream().noneMatch(h -> "R1".equals(h.getHouseCode())));
        // The recommended rows are the rent listings that the choice leaves out: the owners'.
        List<House> rows = houseRows(listView).getItems();
        // One row in the list is neither an agent's row nor a recommended one; for example, 25
        // agents and 30 rows leave 30 - 25 - 1 = 4 owners' rows.
        assertEquals(openListings("type=1&role=2"), rows.size() - agents - 1);
        // Rows from index agents onward include R1, so the owners' listings come after the agents'
        // ones.
        assertTrue(rows.subList(agents, rows.size()).stream().anyMatch(h -> "R1".equals(h.getHouseCode())));
    }

    private static HouseListActivity openRentList() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("channelId", "1");
        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        // The adapter may not be set yet, so null is checked before the count.
        waitFor("the first page", () -> houseRows(listView) != null && houseRows(listView).getCount() == 20);
        return list;
    }

    /** Taps the filter bar's button and hands back its popup, which shows, after a pick too. */
    private static View openPopup(HouseListActivity list, int button) {
        list.findViewById(button).performClick();
        // The latest popup in the whole application is taken, which is the one the tap just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the popup shows", popup.isShowing());
        return popup.getContentView();
    }

    private static boolean inRange(House house, double low, double high) {
        // The price is held as a string; a value that is not a number throws here and fails the
        // test.
        double price = Double.parseDouble(house.getPrice());
        return price >= low && price <= high;
    }
}
