/*
 * Tests the lists beside the main ones (featured, recommended and English), each opened with a
 * built intent and polled with waitFor until its adapter fills. Expected sizes come from
 * Screens.openListings counts, minus one where the list leaves out the listing it was opened from,
 * and capped at the list's page size. titlesTagged reads the listing endpoint directly and keeps
 * the items whose tag array holds a tag, giving the set a quick-tag filter must match.
 * clickContainer, houses and titles adapt to how each kind of list takes taps and holds its rows.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.find;
import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.row;
import static com.lanvavio.android.hk591new.search.Screens.tap;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseRecommendActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.english.view.EnglishHouseListActivity;
import com.lanvavio.android.hk591new.ui.english.view.EnglishSearchActivity;
import com.lanvavio.android.hk591new.ui.featured.FeaturedHouseActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The lists beside the main ones: the featured listings like a sale listing, the listings
 * recommended beside a rent listing, and the English list with its keyword search and quick tags.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedListsTest {

    @Test
    public void featuredSaleListingsOpenTheirDetailAndTheFullList() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeaturedHouseActivity.class)
                .putExtra("house_id", "6").putExtra("house_type", "2");
        FeaturedHouseActivity featured = Robolectric.buildActivity(FeaturedHouseActivity.class, open).setup().get();
        assertEquals("售屋精選", ((TextView) featured.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = featured.findViewById(R.id.recyclerView);
        waitFor("the featured listings", () -> list.getAdapter().getItemCount() > 0);
        // The other open sale listings of listing 6's region (香港島, region 1), at most ten, and
        // a last row that counts them all.
        int alike = Screens.openListings("type=2&region=1") - 1;
        int last = Math.min(alike, 10);
        assertEquals(last + 1, list.getAdapter().getItemCount());
        // The count row names every alike listing, not only the ten shown.
        assertNotNull(find(row(list, last), "查看" + alike + "個出售單位"));

        android.view.View first = row(list, 0);
        String title = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
        tap(first, title);
        Intent detail = next(featured);
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        String houseId = detail.getStringExtra("houseId");
        // The row opens a sale listing, S then digits, other than the one the page was opened
        // from.
        assertTrue(houseId, houseId.matches("S\\d+") && !houseId.equals("S6"));
        HouseDetailActivity opened = Robolectric.buildActivity(HouseDetailActivity.class, detail).setup().get();
        TextView detailTitle = opened.findViewById(R.id.tv_detail_title);
        // Waits until the opened detail shows the same title, tying the row to its own listing.
        waitFor("the row's detail", () -> title.contentEquals(detailTitle.getText()));

        // The count row opens the full sale list.
        tap(row(list, last), "查看" + alike + "個出售單位");
        assertEquals(SaleHouseListActivity.class.getName(), next(featured).getComponent().getClassName());
    }

    @Test
    public void recommendedRentListingsOpenTheirDetail() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseRecommendActivity.class)
                .putExtra("houseId", "R1");
        HouseRecommendActivity recommend = Robolectric.buildActivity(HouseRecommendActivity.class, open).setup().get();
        ListView list = recommend.findViewById(R.id.listview);
        // houses counts only House items, so rows of other kinds are not counted.
        waitFor("the recommended listings", () -> houses(list) > 0);
        // The other open rent listings in listing 1's region.
        int alike = Screens.openListings("type=1&region=1") - 1;
        // Pages keep arriving until every alike listing shows, up to 20; with 25 open listings in
        // region 1, alike is 24 and the list stops at 20.
        waitFor("every page", () -> houses(list) == Math.min(alike, 20));

        ListAdapter shown = list.getAdapter();
        android.view.View first = shown.getView(0, null, list);
        // The row's title view carries its House as a tag, which names the listing the click must
        // open.
        House house = (House) first.findViewById(R.id.title).getTag();
        // performItemClick reaches the list's item-click listener as a real tap on the row would.
        list.performItemClick(first, 0, shown.getItemId(0));
        Intent detail = next(recommend);
        assertTrue(detail.getComponent().getClassName().contains("HouseDetail"));
        assertEquals(house.getHouseCode(), ((House) detail.getSerializableExtra("house")).getHouseCode());
        // isRecommend "1" marks the detail as opened from the recommendations.
        assertEquals("1", detail.getStringExtra("isRecommend"));
    }

    @Test
    public void englishListSearchesAKeywordAndOpensTheEnglishDetail() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EnglishHouseListActivity.class)
                .putExtra("type", "1");
        EnglishHouseListActivity all = Robolectric.buildActivity(EnglishHouseListActivity.class, open).setup().get();
        RecyclerView allList = all.findViewById(R.id.recycler_view);
        waitFor("the English rent list", () -> allList.getAdapter().getItemCount() > 0);
        // The first page holds 20 rows.
        assertEquals(20, allList.getAdapter().getItemCount());

        all.findViewById(R.id.search_btn).performClick();
        EnglishSearchActivity search = Robolectric.buildActivity(EnglishSearchActivity.class, next(all)).setup().get();
        EditText keyword = search.findViewById(R.id.english_search_edit);
        keyword.setText("灣仔");
        // The keyboard's search action submits the keyword; no button is pressed.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent found = next(search);
        assertEquals(EnglishHouseListActivity.class.getName(), found.getComponent().getClassName());

        EnglishHouseListActivity narrowed = Robolectric.buildActivity(EnglishHouseListActivity.class, found).setup().get();
        RecyclerView list = narrowed.findViewById(R.id.recycler_view);
        waitFor("the keyword's listings", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(Screens.openListings("type=1&keywords=%E7%81%A3%E4%BB%94"), list.getAdapter().getItemCount());

        android.view.View first = row(list, 0);
        // English rows take the tap on the row itself or on one of its children.
        clickContainer(first);
        Intent detail = next(narrowed);
        assertEquals(EnglishHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the list's type, 1 for rent.
        assertEquals("1", detail.getStringExtra("type"));
    }

    @Test
    public void englishQuickTagNarrowsTheListToTheListingsWithTheTag() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EnglishHouseListActivity.class)
                .putExtra("type", "1");
        EnglishHouseListActivity english = Robolectric.buildActivity(EnglishHouseListActivity.class, open).setup().get();
        RecyclerView list = english.findViewById(R.id.recycler_view);
        waitFor("the English rent list", () -> list.getAdapter().getItemCount() > 0);

        // vr_text is the VR quick tag.
        english.findViewById(R.id.vr_text).performClick();
        Set<String> tagged = titlesTagged("type=1", "VR睇樓");
        assertFalse(tagged.isEmpty());
        // Comparing sets ignores order and duplicate titles.
        waitFor("the listings with VR", () -> titles(list).equals(tagged));
    }

    @Test
    public void englishListLoadsTheNextPageAtItsEnd() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EnglishHouseListActivity.class)
                .putExtra("type", "1");
        EnglishHouseListActivity english = Robolectric.buildActivity(EnglishHouseListActivity.class, open).setup().get();
        RecyclerView list = english.findViewById(R.id.recycler_view);
        waitFor("the English rent list", () -> list.getAdapter().getItemCount() > 0);
        int total = Screens.openListings("type=1");
        // More than 20 rent listings are needed so that a second page exists to load.
        assertTrue("the seed holds more than a page of rent listings", total > 20);

        // Laid out so scrollBy moves the list and its scroll handling sees the end.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A 100000-pixel scroll overshoots any end; the RecyclerView stops at its last row.
        list.scrollBy(0, 100_000);
        // Two pages hold at most 40 rows, fewer when the total is smaller.
        waitFor("the next page", () -> list.getAdapter().getItemCount() == Math.min(total, 40));
    }

    private static Set<String> titles(RecyclerView list) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row supplies the view for each position; titleText holds the listing's title.
            titles.add(((TextView) row(list, i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    /** The titles of the open listings of the query whose tags hold the tag, as the search lists them. */
    private static Set<String> titlesTagged(String query, String tag) throws Exception {
        Set<String> titles = new HashSet<>();
        // Asks for up to 1000 rows at once, so the whole query fits in one response.
        try (InputStream in = new URL("http://www.property-portal.example/Api/House/houselist?listRows=1000&" + query).openStream()) {
            JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                // Wrapping the tag in quotes makes it match a whole array element rather than part
                // of a longer tag.
                if (items.getJSONObject(i).getJSONArray("tagArr").toString().contains("\"" + tag + "\"")) titles.add(items.getJSONObject(i).getString("title"));
            }
        }
        return titles;
    }

    private static void clickContainer(android.view.View row) {
        // The row's own listener wins; otherwise the first direct child with a listener is
        // clicked, looking only one level deep.
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("the row takes no tap");
    }

    private static int houses(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int n = 0;
        // A null adapter counts as zero, so the count can be polled before the list has an
        // adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof House) n++;
        }
        return n;
    }
}
