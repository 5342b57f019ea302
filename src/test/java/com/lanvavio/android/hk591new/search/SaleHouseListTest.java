/*
 * Drives the sale listing screens under Robolectric, building each activity from the intent the
 * previous one started and checking list contents against counts from the listing server. Shared
 * helpers locate the adapter, bind single rows the way the list binds them, and fetch JSON from
 * the server to seed data. Asynchronous loads are awaited with the waitFor helper before any
 * assertion reads the adapter.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.tap;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.sale.list.adapter.SaleHouseListAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.android.hk591new.ui.sale.search.view.SaleHouseSearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The sale list: its first page from the stand-in, the search bar's keyword (kept in the search
 * history) narrowing the list, and a row's tap opening the listing's detail page; back from the
 * keyword's list returning to the search with its keyword; each row's age for a week after it
 * was posted; the next page on scrolling to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleHouseListTest {

    @Test
    public void keywordSearchNarrowsTheSaleListAndARowOpensItsDetail() {
        // Built with no intent extras, so the activity loads the unfiltered sale list.
        SaleHouseListActivity all = Robolectric.buildActivity(SaleHouseListActivity.class).setup().get();
        RecyclerView allList = all.findViewById(R.id.house_list);
        waitFor("the sale list", () -> adapter(allList).getItems().size() > 0);
        // The adapter's total must equal the count the server reports for the same sale query, so
        // this catches a list that drops or duplicates listings.
        assertEquals(Screens.openListings("type=2"), adapter(allList).getTotalCount());
        // Only the first page is loaded at start, and a page holds 20 listings.
        assertEquals(20, adapter(allList).getItems().size());

        all.findViewById(R.id.detail_banner).performClick();
        // The banner tap does not open the search by itself; the test takes the started intent and
        // builds the next activity from it.
        Intent searchIntent = next(all);
        assertEquals(SaleHouseSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        SaleHouseSearchActivity search = Robolectric.buildActivity(SaleHouseSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.sale_search_keyword)).setText("沙田");
        search.findViewById(R.id.sale_search_button).performClick();
        Intent listIntent = next(search);
        assertEquals(SaleHouseListActivity.class.getName(), listIntent.getComponent().getClassName());

        // Built from the search's intent, so this list carries the keyword the search passed on.
        SaleHouseListActivity found = Robolectric.buildActivity(SaleHouseListActivity.class, listIntent).setup().get();
        RecyclerView list = found.findViewById(R.id.house_list);
        waitFor("the keyword's listings", () -> adapter(list).getTotalCount() > 0);
        int named = Screens.openListings("type=2&keywords=%E6%B2%99%E7%94%B0");
        // The keyword's count must be nonzero and smaller than the full list's total, so the
        // search really narrows the results.
        assertTrue(named > 0 && named < adapter(allList).getTotalCount());
        assertEquals(named, adapter(list).getTotalCount());
        House first = adapter(list).getItems().get(0);
        assertTrue(first.getTitle().contains("沙田") || first.getAddress().contains("沙田"));

        SaleHouseListAdapter rows = adapter(list);
        // If position 0 already holds a row (view type 1), items start at 0. Otherwise a header
        // takes position 0 and the first item binds at position 1.
        int position = rows.getItemViewType(0) == 1 ? 0 : 1;
        // View type 1 is requested directly, so the holder is a listing row even when position 0
        // is a header.
        RecyclerView.ViewHolder holder = rows.createViewHolder(list, 1);
        rows.bindViewHolder(holder, position);
        tap(holder.itemView, first.getTitle());
        Intent detail = next(found);
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the listing through the houseId extra, so that extra must match
        // the tapped item.
        assertEquals(first.getHouseId(), detail.getStringExtra("houseId"));
        HouseDetailActivity opened = Robolectric.buildActivity(HouseDetailActivity.class, detail).setup().get();
        TextView title = opened.findViewById(R.id.tv_detail_title);
        // The detail title fills in asynchronously, so the test waits for it rather than asserting
        // at once.
        waitFor("the row's detail", () -> first.getTitle().contentEquals(title.getText()));

        // The keyword stays in the search page's history.
        SaleHouseSearchActivity again = Robolectric.buildActivity(SaleHouseSearchActivity.class).setup().get();
        // The history block is visible only because the earlier search stored the keyword.
        assertEquals(View.VISIBLE, again.findViewById(R.id.sale_search_history_layout).getVisibility());
        RecyclerView history = again.findViewById(R.id.sale_search_history_list);
        // The history adapter is bound by hand at position 0, so the newest entry is expected
        // first.
        RecyclerView.ViewHolder word = history.getAdapter().createViewHolder(history, 0);
        history.getAdapter().bindViewHolder(word, 0);
        assertTrue(Screens.find(word.itemView, "沙田") != null);
    }

    @Test
    public void backFromTheKeywordsListReturnsToTheSearchWithTheKeyword() {
        // The controller is kept because the later newIntent call has to go through it to reach
        // this same instance.
        ActivityController<SaleHouseListActivity> controller = Robolectric.buildActivity(SaleHouseListActivity.class).setup();
        SaleHouseListActivity sale = controller.get();
        waitFor("the sale list", () -> adapter(sale.findViewById(R.id.house_list)).getItems().size() > 0);
        sale.findViewById(R.id.detail_banner).performClick();
        SaleHouseSearchActivity search = Robolectric.buildActivity(SaleHouseSearchActivity.class, next(sale)).setup().get();
        ((EditText) search.findViewById(R.id.sale_search_keyword)).setText("沙田");
        search.findViewById(R.id.sale_search_button).performClick();
        // The list beneath takes the search as its new intent (CLEAR_TOP | SINGLE_TOP).
        controller.newIntent(next(search));

        // A single ACTION_DOWN back event is enough for the list to start the search again.
        sale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = next(sale);
        assertEquals(SaleHouseSearchActivity.class.getName(), back.getComponent().getClassName());
        // The keyword comes back as an extra so the search can show it again.
        assertEquals("沙田", back.getStringExtra("keyword"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        SaleHouseListActivity sale = Robolectric.buildActivity(SaleHouseListActivity.class).setup().get();
        RecyclerView list = sale.findViewById(R.id.house_list);
        waitFor("the sale list", () -> adapter(list).getItems().size() > 0);
        int total = adapter(list).getTotalCount();
        // Fails early if the data could never fill a second page, since the scroll check would
        // then prove nothing.
        assertTrue("the seed holds more than a page of sale listings", total > 20);
        assertEquals(20, adapter(list).getItems().size());

        // Scrolls to the last adapter position, which includes a header or footer if the adapter
        // has one.
        list.scrollToPosition(adapter(list).getItemCount() - 1);
        Screens.idle();
        // Reads the RecyclerView's private listener list so each scroll listener can be called
        // directly.
        java.lang.reflect.Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        // Iterates over a copy so that a listener that adds or removes listeners during onScrolled
        // does not break the loop.
        for (Object listener : new java.util.ArrayList<>((java.util.List<?>) field.get(list))) {
            ((RecyclerView.OnScrollListener) listener).onScrolled(list, 0, 120);
        }
        // Two pages hold up to 40 items, so with 55 listings the list reaches 40, and with 30 it
        // reaches all 30.
        waitFor("the next page", () -> adapter(list).getItems().size() == Math.min(total, 40));
    }

    @Test
    public void aRowShowsItsListingsAgeForAWeek() throws Exception {
        // A sale listing posted now, listed first, above the seed's posted in 2024.
        String token = get("/Api/User/doLogin?user_username=agent01&user_pwd=pass1234").getJSONObject("data").getString("access_token");
        get("/Api/House/doPostData?type=2&price=600&area=400&access_token=" + token + "&title=" + URLEncoder.encode("大圍剛刊登兩房", "UTF-8"));
        // Built after the post, so the fresh listing is part of the first page.
        SaleHouseListActivity sale = Robolectric.buildActivity(SaleHouseListActivity.class).setup().get();
        RecyclerView list = sale.findViewById(R.id.house_list);
        waitFor("the sale list", () -> adapter(list).getItems().size() > 0);

        View fresh = row(list, "大圍剛刊登兩房");
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.time_layout).getVisibility());
        String age = ((TextView) fresh.findViewById(R.id.txt_time)).getText().toString();
        // The age text must be one digit followed by the fixed suffix, so it passes only within
        // ten minutes of the post.
        assertTrue(age, age.matches("[0-9]分鐘前刊登"));
        // That listing is from the seed and older than a week, so it shows no age at all.
        assertEquals(View.GONE, row(list, "九龍城兩房筍盤").findViewById(R.id.time_layout).getVisibility());
    }

    /** The row of the listing with this title, bound as the list binds it. */
    private static View row(RecyclerView list, String title) {
        // Uses the same header offset as the first test, so item i binds at position first + i.
        SaleHouseListAdapter rows = adapter(list);
        int first = rows.getItemViewType(0) == 1 ? 0 : 1;
        for (int i = 0; i < rows.getItems().size(); i++) {
            if (title.equals(rows.getItems().get(i).getTitle())) {
                RecyclerView.ViewHolder holder = rows.createViewHolder(list, 1);
                // Binding only the matching item keeps the cost to a single holder, whatever the
                // list's length.
                rows.bindViewHolder(holder, first + i);
                return holder.itemView;
            }
        }
        // A missing title fails the test here instead of returning null to the caller.
        throw new AssertionError("no row " + title);
    }

    private static JSONObject get(String path) throws Exception {
        // The request goes to the fixed host with the given path and query. The stream closes even
        // if reading or parsing throws.
        try (InputStream in = new URL("http://www.property-portal.example" + path).openStream()) {
            // Reads the whole body as UTF-8 text and expects a JSON object; any other body makes
            // the constructor throw.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Casts without a check, so this helper only works on lists whose adapter is a
     * SaleHouseListAdapter.
     */
    private static SaleHouseListAdapter adapter(RecyclerView list) {
        return (SaleHouseListAdapter) list.getAdapter();
    }
}
