/*
 * Drives the new-home detail screen against the stub server and follows each link it offers to the
 * next screen. Most tests start from openDetail, which builds the activity with an id extra and
 * then waits until the home's address text appears. That wait means every later lookup sees the
 * server's data rather than an empty layout. Each link is tapped by its shown text, view id or raw
 * resource number, and Screens.next returns the activity the tap started so its extras or loaded
 * content can be checked. The tab test builds its own activity because it must wait for more than
 * the address.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.huawei.ui.MapAroundActivity;
import com.lanvavio.android.hk591new.huawei.ui.MapNewHouseActivity;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.android.hk591new.ui.newhouse.album.view.SaleAlbumActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailPatternActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailPatternUnitActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailSaleListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailSummaryActivity;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A new home's page and the pages its links open (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class NewHouseDetailTest {

    /** The detail page as the new-home list opens it, once its data has come. */
    static NewHouseDetailActivity openDetail(String id) {
        // The application context is the intent's source, as when the list starts this screen, and
        // the home's id goes in as a String extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", id);
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class, intent).setup().get();
        // The detail is fetched asynchronously, so setup alone is not enough and the helper waits
        // for the data. The wait only ends once this address shows, which suits home 501, the id
        // every caller passes.
        Screens.waitFor(() -> Screens.text(detail, "九龍海旁道1號") != null, detail);
        return detail;
    }

    @Test
    public void mapOfTheSurroundingsFindsPlacesNearTheHome() {
        NewHouseDetailActivity detail = openDetail("501");
        Screens.tap(detail, "查看周邊地圖");
        MapAroundActivity around = Screens.next(detail, MapAroundActivity.class);
        assertEquals("22.3086", around.getIntent().getExtras().getString("latitude"));
        // Bus stops are chosen on open: the one by the pier, 433 m away.
        View map = around.findViewById(R.id.mv);
        // The marker is matched by its content description, which joins the stop name and its
        // distance with #. waitFor keeps polling because the nearby search finishes after the map
        // has opened.
        Screens.waitFor(() -> Screens.described(map, "尖沙咀碼頭巴士總站#433m") != null, around);
    }

    @Test
    public void districtPricesShowTheRangeAndOpenTheNewHomeMap() {
        NewHouseDetailActivity detail = openDetail("501");
        // Its section's new-home units: 980萬 for 520呎 and 1350萬 for 680呎.
        assertNotNull(Screens.text(detail, "18846元/呎"));
        assertNotNull(Screens.text(detail, "19853元/呎"));
        Screens.tap(detail, "地圖比價");
        // The price map receives the home's district as district_id, so its comparison covers that
        // district.
        assertEquals("45", Screens.next(detail, MapNewHouseActivity.class).getIntent().getExtras().getString("district_id"));
    }

    @Test
    public void loanEntryOpensTheCalculator() {
        NewHouseDetailActivity detail = openDetail("501");
        Screens.tap(detail, "按揭計算");
        // getInt returns 0 when the key is missing or holds another type, so a wrongly typed money
        // extra fails here instead of passing unnoticed.
        assertEquals(100, Screens.next(detail, LoansCalculateActivity.class).getIntent().getExtras().getInt("money"));
    }

    @Test
    public void callButtonDialsTheSalesOffice() {
        NewHouseDetailActivity detail = openDetail("501");
        Screens.tap(detail, "致電查詢");
        // Robolectric records started activities instead of running them, so the dial intent is
        // read back here. ACTION_DIAL only fills in the dialer and needs no call permission.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:21234567", dial.getDataString());
    }

    @Test
    public void titleBarSharesTheHomeAndGoesBack() {
        NewHouseDetailActivity detail = openDetail("501");
        Touch.tap(detail, R.id.share_button);
        // The share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT
        // parcel, which holds the text with the home's link.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/newhouse/detail?id=501"));
        Touch.tap(detail, R.id.back_button_nh);
        // isFinishing turns true as soon as finish has been called, which is all the back button
        // must do.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tabsShowOnceScrolledAndTakeThePageToTheirSection() {
        // Laid out at the window's own size, where the page is longer than the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", "501");
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class, intent).setup().get();
        ScrollView scroll = detail.findViewById(R.id.scroll_view_nh);
        View tabs = detail.findViewById(R.id.sticky_tab_layout);
        View summary = detail.findViewById(R.id.summary_section);
        // A tab takes the page to where its section was measured, 200 ms after the last part came:
        // the loading box goes with the server's copy, and the home's news come after the detail.
        Screens.waitFor(() -> detail.findViewById(R.id.loading_layout_nh).getVisibility() != View.VISIBLE
                && detail.findViewById(R.id.news_section).getVisibility() == View.VISIBLE, detail);
        // Advancing the main looper by 300 ms passes the 200 ms delay after the last part, so
        // section positions are measured before any tab is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.waitFor(() -> {
            // Scrolling to 0 first makes the next scrollTo a real change on every retry.
            // View.scrollTo fires no scroll callback when the position is unchanged, so without
            // this a repeat try could never reveal the tabs.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, summary.getTop());
            return tabs.getVisibility() == View.VISIBLE;
        }, detail);
        View nearby = detail.findViewById(R.id.nearby_tab);
        Screens.waitFor(() -> nearby.getWidth() > 0 && nearby.getHeight() > 0);
        // The position before the tap is the baseline the glide must move past.
        int before = scroll.getScrollY();
        nearby.performClick();
        TextView nearbyText = detail.findViewById(R.id.nearby_tab_text);
        // The tapped tab turns to its selected colour at once, before the scroll finishes.
        assertEquals(ContextCompat.getColor(detail, R.color.nh_tab_text_selected), nearbyText.getCurrentTextColor());
        View facilities = detail.findViewById(R.id.facilities_section);
        // The page glides (each frame moves the scroll on) until the section stands under the tabs.
        Screens.waitFor(() -> {
            // computeScroll advances the running smooth scroll by one step per poll, since no
            // frames are drawn here to advance it.
            scroll.computeScroll();
            // top is where the section sits in the visible viewport: its offset in the content
            // minus how far the page has scrolled.
            int top = facilities.getTop() - scroll.getScrollY();
            // The section must land at or below the tabs' bottom edge and less than 100 px past
            // it. For a tab bar ending at 150, a top of 150 to 249 passes.
            return scroll.getScrollY() > before && top >= tabs.getBottom() && top < tabs.getBottom() + 100;
        }, detail);
    }

    @Test
    public void moreInformationShowsTheHomesFacts() {
        NewHouseDetailActivity detail = openDetail("501");
        // The link is reached by its raw resource number and clicked directly with performClick,
        // not by a touch.
        detail.findViewById(2131299114).performClick();
        NewHouseDetailSummaryActivity summary = Screens.next(detail, NewHouseDetailSummaryActivity.class);
        TextView key = Screens.text(summary, "單位總數");
        assertNotNull(key);
        // The value 2 is searched for only inside the fact's parent row, so it must sit beside
        // 單位總數 rather than anywhere on the page.
        assertNotNull(Screens.find((android.view.View) key.getParent(), "2"));
    }

    @Test
    public void newsLinkListsTheArticlesAboutTheHome() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299113).performClick();
        NewHouseNewsListActivity news = Screens.next(detail, NewHouseNewsListActivity.class);
        // The news list is keyed by detail_id, which is the home's id, not a news id.
        assertEquals("501", news.getIntent().getExtras().getString("detail_id"));
        Screens.tap(news, "新盤推售時間表");
        NewHouseNewsDetailActivity article = Screens.next(news, NewHouseNewsDetailActivity.class);
        assertEquals("902", article.getIntent().getExtras().getString("news_id"));
        // The intent only carries news_id 902. The title appearing proves the article's content
        // was fetched for that id.
        Screens.waitFor(() -> Screens.text(article, "新盤推售時間表") != null, article);
    }

    @Test
    public void floorPlansByRoomsOpenTheChosenPlansUnitsWithTheirData() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299110).performClick();
        NewHouseDetailPatternActivity plans = Screens.next(detail, NewHouseDetailPatternActivity.class);
        Screens.waitFor(() -> Screens.text(plans, "A座12樓A室") != null, plans);
        // The 3房(1) room group is chosen before the unit, so the tapped row comes from that
        // group's plans.
        Screens.tap(plans, "3房(1)");
        Screens.tap(plans, "A座18樓B室");
        NewHouseDetailPatternUnitActivity page = Screens.next(plans, NewHouseDetailPatternUnitActivity.class);
        assertEquals("1", page.getIntent().getExtras().getString("seat_id"));
        // The tapped row A座18樓B室 yields seat_id 1 and unit_value 18, its floor number.
        assertEquals("18", page.getIntent().getExtras().getString("unit_value"));
        Screens.waitFor(() -> Screens.text(page, "18樓") != null, page);
        assertNotNull(Screens.text(page, "3房 ( A座 - 18樓B室 )"));
        assertNotNull(Screens.text(page, "680呎"));
        // 可售1伙 is the number of this plan's units on sale, and it comes from the unit page's
        // loaded data, not from the intent.
        assertNotNull(Screens.text(page, "可售1伙"));
    }

    @Test
    public void blocksSaleListShowsItsUnitsAndItsPhotos() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299109).performClick();
        NewHouseDetailSaleListActivity sales = Screens.next(detail, NewHouseDetailSaleListActivity.class);
        // Waiting for a price shows the sale rows have arrived before the floor is checked.
        Screens.waitFor(() -> Screens.text(sales, "980萬") != null, sales);
        assertNotNull(Screens.text(sales, "12樓"));
        sales.findViewById(R.id.f_swiper_main_image).performClick();
        SaleAlbumActivity album = Screens.next(sales, SaleAlbumActivity.class);
        // A counter of 1/1 means the album opened on its first photo, with one photo in all.
        assertEquals("1/1", ((TextView) album.findViewById(R.id.tv_page_counter)).getText().toString());
    }
}
