/*
 * Launches MainActivity, waits until the home data has filled the first rent row, then checks each
 * home section against the same index answer, which the test fetches from the server itself. Each
 * test taps a view and reads the Intent Robolectric recorded for it, checking the target screen
 * and its extras. The activity and its controller are built fresh for every test in openHome and
 * destroyed in close, so no test sees another's screen. Every call to index makes a new request,
 * so the assertions rest on the server giving the same answer the app loaded at launch.
 */
package com.lanvavio.android.hk591new.ui.main.home;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The home tab against the server stand-in: the banners, the newest rent and sale houses, the
 * entry grid, the deal witness, the news and the hot estates that the index data names, and where
 * a tap on each leads; the header's search box as the header collapses.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Owns the activity's lifecycle; close destroys it after every test so one test's MainActivity
     * does not outlive it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Sends a new request on each call and returns its "data" object; the assertions compare the
     * app's views with this answer.
     */
    private static JSONObject index() throws Exception {
        return new JSONObject(page("https://www.property-portal.example/Api/house/getNewIndexInfo")).getJSONObject("data");
    }

    /** A page (or an answer) of the server stand-in, as text. */
    private static String page(String url) throws Exception {
        // Try-with-resources closes the stream even when reading fails; the bytes are decoded as
        // UTF-8 because the pages hold Chinese text.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Robolectric queues the activities a screen starts, and each call takes the oldest one not
     * yet read, so calls must come in the same order as the taps; when nothing was started it
     * gives null.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Before
    public void openHome() {
        // setup() drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        LinearLayout rents = main.findViewById(R.id.ll_home_house_rent_item1);
        // The rent rows are filled only after the index answer arrives, so this wait makes every
        // test start on loaded home data; sections that load separately are waited for again
        // inside the tests.
        waitFor(() -> rents.getChildCount() > 0);
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void theNewestHousesShowAndOpenTheirDetailOrTheirList() throws Exception {
        JSONArray rent = index().getJSONArray("rent");
        ViewGroup firstRow = main.findViewById(R.id.ll_home_house_rent_item1);
        View first = firstRow.getChildAt(0);
        // The app shows titles without spaces, so the expected title has them removed too: "A B"
        // becomes "AB".
        assertEquals(rent.getJSONObject(0).getString("title").replace(" ", ""),
                ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(rent.getJSONObject(0).getString("money"), ((TextView) first.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("元/月", ((TextView) first.findViewById(R.id.tv_price_unit)).getText().toString());
        ViewGroup sales = main.findViewById(R.id.ll_home_house_sale_item1);
        assertEquals("萬元", ((TextView) sales.getChildAt(0).findViewById(R.id.tv_price_unit)).getText().toString());

        first.findViewById(R.id.ll_home_house_item).performClick();
        Intent detail = next();
        String screen = detail.getComponent().getClassName();
        // Either detail screen is accepted, because this test does not fix which one the app
        // chooses.
        assertTrue(screen, screen.equals(HouseDetailActivity.class.getName()) || screen.equals(HouseDetailListActivity.class.getName()));
        // The house code is the server's id with "R" in front for a rent listing, so id "7"
        // becomes "R7".
        assertEquals("R" + rent.getJSONObject(0).getString("id"), ((House) detail.getSerializableExtra("house")).getHouseCode());

        main.findViewById(R.id.tv_home_house_sale_more).performClick();
        Intent list = next();
        assertEquals(HouseListActivity.class.getName(), list.getComponent().getClassName());
        // The sale list's "more" link opens the list with channelId "2".
        assertEquals("2", list.getStringExtra("channelId"));

        main.findViewById(R.id.et_home_keyword).performClick();
        assertEquals(HouseFilterKeywordActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theEntryGridShowsTheServersEntriesAndOpensTheirScreens() throws Exception {
        JSONArray entries = index().getJSONArray("homeItem").getJSONArray(0);
        ViewGroup pager = main.findViewById(R.id.view_pager_home);
        // A one-element array lets the lambda hand the grid out, because a lambda can only capture
        // locals that are effectively final.
        GridView[] grid = {null};
        waitFor(() -> {
            View page = pager.getChildAt(0);
            grid[0] = page == null ? null : page.findViewById(R.id.grid_home);
            // The grid sits on the pager's first page, which may not exist yet; the wait ends only
            // once its adapter holds as many cells as the first homeItem group has entries.
            return grid[0] != null && grid[0].getAdapter().getCount() == entries.length();
        });
        // If no entry names HouseListUnitActivity, this stays -1 and getView below fails; if
        // several do, the last one found is used.
        int newHomes = -1;
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("class_name").equals(HouseListUnitActivity.class.getName())) newHomes = i;
        }
        View cell = grid[0].getAdapter().getView(newHomes, null, grid[0]);
        assertNotNull(cell);
        // performItemClick calls the grid's item listener directly, with no touch events, passing
        // the position as the id as well.
        grid[0].performItemClick(cell, newHomes, newHomes);
        Intent opened = next();
        assertEquals(HouseListUnitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(entries.getJSONObject(newHomes).getJSONArray("bundle").getJSONObject(0).getString("value"),
                opened.getStringExtra("title"));
    }

    @Test
    public void theDealWitnessAndTheNewsOpenWhatTheyName() throws Exception {
        JSONObject witness = index().getJSONArray("witness").getJSONObject(0);
        TextView date = main.findViewById(R.id.tv_home_witness_date);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_witness).getVisibility());
        // The date text holds the witness's dealday followed by the deal suffix, so a dealday of
        // "12" must appear as "12日成交".
        assertTrue(date.getText().toString(), date.getText().toString().contains(witness.getString("dealday") + "日成交"));
        // region-district, as section 45 is named now, then the title
        assertEquals("九龍-旺角/油麻地旺角三房大單位", ((TextView) main.findViewById(R.id.tv_home_witness_title)).getText().toString());
        main.findViewById(R.id.ll_home_witness_content).performClick();
        Intent detail = next();
        // the witness names https://www.homes.example/rent-detail-3.html
        assertEquals("R3", detail.getStringExtra("houseId"));

        ViewGroup news = main.findViewById(R.id.ll_home_news_item);
        // The news list loads separately from the rent rows, so it needs its own wait.
        waitFor(() -> news.getChildCount() > 0);
        String title = ((TextView) news.getChildAt(0).findViewById(R.id.tv_news_title)).getText().toString();
        assertTrue(title.length() > 0);
        news.getChildAt(0).findViewById(R.id.rl_news_content).performClick();
        Intent page = next();
        assertEquals(EstateNewsActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("https://news.xy.example/detail/"));
    }

    @Test
    public void theMoreLinksOpenPagesOfTheNewsAndOfTheWitnessesListings() throws Exception {
        main.findViewById(R.id.tv_home_more_news).performClick();
        // Each "more" link opens a page through its url extra; the test fetches that page itself
        // and then follows the page's first link.
        String news = page(next().getStringExtra("url"));
        assertTrue(news, news.contains("<title>地產新聞</title>") && news.contains("五月樓市成交回升"));
        String article = page(firstLink(news));
        assertTrue(article, article.contains("<title>五月樓市成交回升</title>"));

        main.findViewById(R.id.tv_home_more_witness).performClick();
        String witnesses = page(next().getStringExtra("url"));
        assertTrue(witnesses, witnesses.contains("<title>成交見證</title>") && witnesses.contains("三日就租出，多謝！"));
        String listing = page(firstLink(witnesses));
        assertTrue(listing, listing.contains("<title>旺角三房大單位</title>") && listing.contains("26000元/月"));
    }

    private static String firstLink(String page) {
        // Adding 6 skips the six characters of href=" so that the link runs to the next quote: for
        // <a href="/a/1"> the result is "/a/1".
        int at = page.indexOf("href=\"") + 6;
        return page.substring(at, page.indexOf('"', at));
    }

    @Test
    public void aHotEstateOpensTheListForItsName() throws Exception {
        String first = index().getJSONArray("hotCommuncity").getJSONObject(0).getString("name");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_hot_search).getVisibility());
        // The tags sit one level down: the hot search item's first child is a row whose children
        // are the tag TextViews.
        ViewGroup tags = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ll_home_hot_search_item)).getChildAt(0);
        TextView tag = (TextView) tags.getChildAt(0);
        assertEquals(first, tag.getText().toString());
        tag.performClick();
        Intent list = next();
        assertEquals(HouseListActivity.class.getName(), list.getComponent().getClassName());
        // The list is opened with the estate's name as its filter keyword.
        assertEquals(first, list.getStringExtra("filterKeyword"));
    }

    @Test
    public void collapsingTheHeaderTurnsTheSearchBoxWhiteAndExpandingTurnsItBack() {
        AppBarLayout header = main.findViewById(R.id.app_bar_home);
        View keyword = main.findViewById(R.id.et_home_keyword);
        // Passing false moves the header at once, without animation; layOut still has to run
        // before the search box reacts.
        header.setExpanded(false, false);
        layOut();
        // getCreatedFromResId reports which drawable resource the background was inflated from, so
        // the check compares resources rather than colours.
        assertEquals(R.drawable.shape_home_text_write_bg, shadowOf(keyword.getBackground()).getCreatedFromResId());
        header.setExpanded(true, false);
        layOut();
        assertEquals(R.drawable.shape_home_text_bg, shadowOf(keyword.getBackground()).getCreatedFromResId());
    }

    private void layOut() {
        // Measures and lays out the whole window at a fixed 1080×1920 so that the header has a
        // real height and its offset changes can reach the search box; idle then runs whatever
        // work those changes posted to the main thread.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnABannerOpensWhatItNames() throws Exception {
        JSONObject ad = index().getJSONArray("ad").getJSONObject(0);
        ViewGroup banners = main.findViewById(R.id.advertisement_view_home);
        // The banner view builds its ViewPager inside itself, so the pager is found by scanning
        // the banner's children.
        ViewPager[] pager = {null};
        waitFor(() -> {
            for (int i = 0; i < banners.getChildCount(); i++) {
                if (banners.getChildAt(i) instanceof ViewPager) pager[0] = (ViewPager) banners.getChildAt(i);
            }
            return pager[0] != null && pager[0].getAdapter() != null;
        });
        // A down and an up at the same point, 50 ms apart and with no movement between them, make
        // a tap without a drag.
        long now = SystemClock.uptimeMillis();
        pager[0].onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager[0].onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent page = next();
        // The screen's class is checked against the first ad, while the url is checked against the
        // ad actually shown.
        assertEquals(ad.getString("view"), page.getComponent().getClassName());
        // The pager can hold more items than there are ads, so the current item modulo the ad
        // count gives the ad shown: item 5 with 3 ads is ad 2.
        int shown = pager[0].getCurrentItem() % index().getJSONArray("ad").length();
        JSONArray bundle = index().getJSONArray("ad").getJSONObject(shown).getJSONArray("bundle");
        assertEquals(bundle.getJSONObject(0).getString("val"), page.getStringExtra("url"));
        String title = index().getJSONArray("ad").getJSONObject(shown).getString("title");
        // The page behind the url must carry the shown ad's title as its HTML title.
        assertTrue(page(page.getStringExtra("url")).contains("<title>" + title + "</title>"));
    }
}
