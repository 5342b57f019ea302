/*
 * Drives the rent and housing list screens under Robolectric and compares what their adapters hold
 * with counts the local server gives for the same query through Screens.openListings. Each test
 * builds its activity from an Intent and polls with waitFor until the PullToRefreshListView's
 * HouseListAdapter holds the expected rows. It then acts on the views through scroll callbacks,
 * clicks, a popup or a dialog, and checks either the Intent the activity starts next or the order
 * of the rows. A page is taken to be 20 rows throughout, so after the second page the list should
 * hold min(total, 40) rows. Tests share no state; each builds its own activity.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.foundRows;
import static com.lanvavio.android.hk591new.search.Screens.houseRows;
import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.openListings;
import static com.lanvavio.android.hk591new.search.Screens.tapOnHome;
import static com.lanvavio.android.hk591new.search.Screens.tapRow;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HousingActivity;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/**
 * The rent list as the home page's "more" opens it: the first page of the stand-in's rent
 * listings, the next page when the user scrolls to the end, and a row's tap opening its detail;
 * the region popup's region and district narrowing it; the order row sorting it each way; the
 * housing list sorted by price.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

    @Test
    public void homeRentMoreListsPagesAndOpensTheDetail() {
        // tapOnHome returns the Intent the home screen starts for the tapped view, and the list is
        // built from that same Intent.
        Intent open = tapOnHome(R.id.tv_home_house_rent_more);
        assertEquals(HouseListActivity.class.getName(), open.getComponent().getClassName());

        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        // Loading is asynchronous, so the adapter may still be null or empty; both cases are
        // checked before counting.
        waitFor("the first page", () -> houseRows(listView) != null && houseRows(listView).getCount() > 0);
        HouseListAdapter rows = houseRows(listView);
        int total = openListings("type=1");
        // With 20 or fewer rent listings there would be no second page, and the paging step below
        // would prove nothing.
        assertTrue("the seed holds more than a page of rent listings", total > 20);
        assertEquals(20, rows.getCount());
        for (Object item : rows.getItems()) {
            // Rent listings carry codes that begin with R (R1004, R4), while sale codes begin with
            // S, so every row of the type=1 list must begin with R.
            assertTrue(((House) item).getHouseCode().startsWith("R"));
        }

        // Calls the scroll listener directly with first visible item 15, six items visible and 22
        // in total, then reports the idle state; this is the scroll to the end after which the
        // next page is expected.
        listView.onScroll(listView, 15, 6, 22);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With 27 listings, for example, the second page adds 7 rows and the count settles at
        // min(27, 40) = 27; with 50 listings it stops at 40.
        waitFor("the second page", () -> houseRows(listView).getCount() == Math.min(total, 40));

        // The ListView's own adapter can differ from the HouseListAdapter. Its position 1 shows
        // HouseListAdapter item 0, as the title check proves.
        ListAdapter shown = listView.getAdapter();
        View row = shown.getView(1, null, listView);
        House first = (House) rows.getItems().get(0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // performItemClick goes through the list's item click listener, so the detail Intent comes
        // from the activity's own handling, and next(list) reads it back.
        listView.performItemClick(row, 1, shown.getItemId(1));
        Intent detail = next(list);
        assertTrue(detail.getComponent().getClassName().contains("HouseDetail"));
        assertEquals(first.getHouseCode(), ((House) detail.getSerializableExtra("house")).getHouseCode());
    }

    @Test
    public void regionAndDistrictNarrowTheRentList() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("channelId", "1");
        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        // Waiting for exactly 20 rows makes sure the full first page is in before the popup
        // filters it, so a half-loaded list can't pass for the filtered one.
        waitFor("the first page", () -> houseRows(listView) != null && houseRows(listView).getCount() == 20);

        list.findViewById(R.id.btn1).performClick();
        // The button does not return the popup it opens, so the popup is taken from Robolectric's
        // record of the latest PopupWindow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapRow(popup.findViewById(R.id.lv_p), "九龍");
        tapRow(popup.findViewById(R.id.lv_c), "九龍城");
        popup.findViewById(R.id.btn_submit).performClick();

        // 九龍 is region 2, and 九龍城 the popup's district 29.
        List<House> found = foundRows(listView);
        // The number of rows after submit must equal the server's own count for the same region
        // and section.
        assertEquals(openListings("type=1&region=2&section=29"), found.size());
        assertTrue(found.stream().anyMatch(h -> h.getHouseCode().equals("R1004")));
        assertTrue("旺角/油麻地 is another district of 九龍", found.stream().noneMatch(h -> h.getHouseCode().equals("R1003")));
    }

    @Test
    public void orderRowSortsTheRentListEachWay() throws InterruptedException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("channelId", "1");
        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        waitFor("the first page", () -> houseRows(listView) != null && houseRows(listView).getCount() == 20);

        // The first tap sorts by area from largest to smallest, as the toast shows, and the second
        // tap reverses the order.
        list.findViewById(R.id.order_area_btn).performClick();
        assertEquals("面積從大到小", ShadowToast.getTextOfLatestToast());
        waitFor("the largest first", () -> areasSorted(listView, -1));
        // Without this pause the second tap would be dropped, the list would stay largest first,
        // and the wait for smallest first would time out.
        Thread.sleep(1100); // the row takes one tap a second
        list.findViewById(R.id.order_area_btn).performClick();
        assertEquals("面積從小到大", ShadowToast.getTextOfLatestToast());
        waitFor("the smallest first", () -> areasSorted(listView, 1));
    }

    /** Whether a full first page shows, its areas in the direction (1 up, -1 down). */
    private static boolean areasSorted(PullToRefreshListView listView, int direction) {
        // Returns false instead of failing, so waitFor keeps polling while the sorted page is
        // still loading.
        List<House> rows = houseRows(listView).getItems();
        if (rows.size() < 20) return false;
        for (int i = 1; i < rows.size(); i++) {
            // For direction -1 a pair fails only when the later area is larger (compare gives 1),
            // and equal areas pass either way: 80, 60, 60 passes for -1, while 60, 80 fails.
            if (Integer.compare(area(rows.get(i)), area(rows.get(i - 1))) == -direction) return false;
        }
        return true;
    }

    private static int area(House house) {
        // a listing posted with no area shows none, and the server orders it as 0
        String digits = house.getArea().replaceAll("[^0-9]", "");
        // Digits are taken from the whole text, so "1,200" gives 1200.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Test
    public void housingListSortsByPriceAndOpensTheDetail() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class).putExtra("channelId", "1");
        HousingActivity housing = Robolectric.buildActivity(HousingActivity.class, open).setup().get();
        PullToRefreshListView listView = housing.findViewById(R.id.house_list);
        waitFor("the housing list", () -> houseRows(listView) != null && houseRows(listView).getCount() > 0);
        // The leading code before sorting is kept so the wait below can see that the price order
        // has arrived: the wait ends once a different listing leads.
        String newest = ((House) houseRows(listView).getItems().get(0)).getHouseCode();

        housing.findViewById(R.id.order_price_btn).performClick();
        waitFor("the list by price", () -> !houseRows(listView).getItems().isEmpty()
                && !((House) houseRows(listView).getItems().get(0)).getHouseCode().equals(newest));
        // last starts at -1, so the first price, which is never negative after stripping, always
        // passes.
        double last = -1;
        for (Object item : houseRows(listView).getItems()) {
            // Everything but digits and dots is removed, so "$12,500" becomes 12500; a price with
            // no digits makes parseDouble throw, which fails the test.
            double price = Double.parseDouble(((House) item).getPrice().replaceAll("[^0-9.]", ""));
            assertTrue("cheapest first", price >= last);
            last = price;
        }

        ListAdapter shown = listView.getAdapter();
        View row = shown.getView(1, null, listView);
        House first = (House) houseRows(listView).getItems().get(0);
        listView.performItemClick(row, 1, shown.getItemId(1));
        Intent detail = next(housing);
        assertTrue(detail.getComponent().getClassName().contains("HouseDetail"));
        assertEquals(first.getHouseCode(), ((House) detail.getSerializableExtra("house")).getHouseCode());
    }

    @Test
    public void aSortFromTheSortDialogPagesOnToThePageAfterTheFirst() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("channelId", "1");
        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        waitFor("the first page", () -> houseRows(listView) != null && houseRows(listView).getCount() == 20);
        int total = openListings("type=1");

        // The sort button opens a dialog, and row 1 of its list is chosen by clicking that row's
        // tv_item view rather than the ListView item.
        list.findViewById(R.id.fab_sort).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort);
        sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.tv_item).performClick();
        waitFor("the sorted first page", () -> houseRows(listView) != null && houseRows(listView).getCount() == 20);

        listView.onScroll(listView, 15, 6, 22);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the second page", () -> houseRows(listView).getCount() == Math.min(total, 40));
        // Codes go into a set so that repeats show up: 40 rows that hold 5 first-page listings
        // again would give only 35 codes.
        HashSet<String> codes = new HashSet<>();
        for (Object item : houseRows(listView).getItems()) {
            codes.add(((House) item).getHouseCode());
        }
        assertEquals("no listing shows twice", Math.min(total, 40), codes.size());
    }
}
