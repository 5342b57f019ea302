package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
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

/** A new home's page and the pages its links open (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class NewHouseDetailTest {

    /** The detail page as the new-home list opens it, once its data has come. */
    private static NewHouseDetailActivity openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", id);
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class, intent).setup().get();
        Screens.waitFor(() -> Screens.text(detail, "九龍海旁道1號") != null, detail);
        return detail;
    }

    @Test
    public void moreInformationShowsTheHomesFacts() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299114).performClick();
        NewHouseDetailSummaryActivity summary = Screens.next(detail, NewHouseDetailSummaryActivity.class);
        TextView key = Screens.text(summary, "單位總數");
        assertNotNull(key);
        assertNotNull(Screens.find((android.view.View) key.getParent(), "2"));
    }

    @Test
    public void newsLinkListsTheArticlesAboutTheHome() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299113).performClick();
        NewHouseNewsListActivity news = Screens.next(detail, NewHouseNewsListActivity.class);
        assertEquals("501", news.getIntent().getExtras().getString("detail_id"));
        Screens.tap(news, "新盤推售時間表");
        NewHouseNewsDetailActivity article = Screens.next(news, NewHouseNewsDetailActivity.class);
        assertEquals("902", article.getIntent().getExtras().getString("news_id"));
        Screens.waitFor(() -> Screens.text(article, "新盤推售時間表") != null, article);
    }

    @Test
    public void floorPlansByRoomsOpenTheChosenPlansUnitsWithTheirData() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299110).performClick();
        NewHouseDetailPatternActivity plans = Screens.next(detail, NewHouseDetailPatternActivity.class);
        Screens.waitFor(() -> Screens.text(plans, "A座12樓A室") != null, plans);
        Screens.tap(plans, "3房(1)");
        Screens.tap(plans, "A座18樓B室");
        NewHouseDetailPatternUnitActivity page = Screens.next(plans, NewHouseDetailPatternUnitActivity.class);
        assertEquals("1", page.getIntent().getExtras().getString("seat_id"));
        assertEquals("18", page.getIntent().getExtras().getString("unit_value"));
        Screens.waitFor(() -> Screens.text(page, "18樓") != null, page);
        assertNotNull(Screens.text(page, "3房 ( A座 - 18樓B室 )"));
        assertNotNull(Screens.text(page, "680呎"));
        assertNotNull(Screens.text(page, "可售1伙"));
    }

    @Test
    public void blocksSaleListShowsItsUnitsAndItsPhotos() {
        NewHouseDetailActivity detail = openDetail("501");
        detail.findViewById(2131299109).performClick();
        NewHouseDetailSaleListActivity sales = Screens.next(detail, NewHouseDetailSaleListActivity.class);
        Screens.waitFor(() -> Screens.text(sales, "980萬") != null, sales);
        assertNotNull(Screens.text(sales, "12樓"));
        sales.findViewById(R.id.f_swiper_main_image).performClick();
        SaleAlbumActivity album = Screens.next(sales, SaleAlbumActivity.class);
        assertEquals("1/1", ((TextView) album.findViewById(R.id.tv_page_counter)).getText().toString());
    }
}
