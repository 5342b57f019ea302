package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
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
        Intent article = org.robolectric.Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(NewHouseNewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("902", article.getExtras().getString("news_id"));
    }
}
