/*
 * Covers the units-on-sale screen and where it leads, all against the stub server. A unit row and
 * a home's address each start the in-app browser, with the page's type, title and URL as extras,
 * and the unit page itself is fetched over HTTP and checked. A keyword typed in the filter screen
 * is fed back to the list already open. The full new-home list then opens a home's detail.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.BrowserActivity;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's new-home entry (stubs/server must run): the units on sale, a unit's page, the
 * keyword narrowing them, then the new-home list and a home's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHouseListTest {

    @Test
    public void unitTapOpensTheUnitsPage() throws Exception {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.tap(units, "A座18樓B室");
        // getNextStartedActivity returns the intent the tap started without running the browser,
        // so its extras can be read directly.
        Intent page = shadowOf(units).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        Bundle extras = page.getExtras();
        assertEquals("A座18樓B室", extras.getString("title"));
        assertEquals("unit", extras.getString("type"));
        assertEquals("501", extras.getString("house_id"));
        // The URL doubles as the assertion message, so a failure prints the link that was actually
        // built.
        assertTrue(extras.getString("url2"), extras.getString("url2").contains("/newhouse/unit?id=501&unit=A座18樓B室"));
        // the unit's page names its home and the unit, with its area and price
        try (InputStream in = new URL(URI.create(extras.getString("url2")).toASCIIString()).openStream()) {
            // The body is read whole and decoded as UTF-8 so the Chinese title and list item can
            // be matched.
            String unit = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(unit, unit.contains("<title>維港匯 A座18樓B室</title>") && unit.contains("<li>A座18樓B室 680呎 1350萬</li>"));
        }
    }

    @Test
    public void homeNameOfAUnitRowOpensTheHomesPage() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        // Tapping the row's address rather than the unit name must lead to the home's page instead
        // of the unit's.
        Screens.tap(units, "九龍海旁道1號");
        Intent page = shadowOf(units).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("detail", page.getExtras().getString("type"));
        assertEquals("維港匯", page.getExtras().getString("title"));
        // The home's page is checked under the url extra, while the unit page used url2, so each
        // type is checked under its own key.
        assertTrue(page.getExtras().getString("url"), page.getExtras().getString("url").contains("/newhouse/detail?id=501"));
    }

    @Test
    public void keywordNarrowsTheOpenListInPlace() throws Exception {
        ActivityController<HouseListUnitActivity> controller = Robolectric.buildActivity(HouseListUnitActivity.class).setup();
        HouseListUnitActivity units = controller.get();
        // The first rows must show before the keyword screen opens, so the later absence of 維港匯 is
        // a real change and not a list that never loaded.
        Screens.waitFor(() -> Screens.text(units, "維港匯") != null, units);
        units.findViewById(R.id.et_search_text).performClick();
        HouseFilterKeywordActivity keyword = Screens.next(units, HouseFilterKeywordActivity.class);
        ((EditText) keyword.findViewById(R.id.filter_keyword)).setText("沙田");
        // The confirm button starts HouseListUnitActivity again, carrying the keyword in that
        // intent.
        keyword.findViewById(R.id.head_right_btn).performClick();
        Intent back = shadowOf(keyword).getNextStartedActivity();
        assertEquals(HouseListUnitActivity.class.getName(), back.getComponent().getClassName());
        // The one list already open takes the keyword (singleTask brings it back with the intent).
        ActivityInfo info = units.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the intent to the same instance, as singleTask would, so the list
        // already open must filter itself again.
        controller.newIntent(back);
        // 維港匯 must vanish, not only 沙田峰景 appear, which shows the old rows are replaced rather than
        // kept beside the new ones.
        Screens.waitFor(() -> Screens.text(units, "維港匯") == null, units);
        assertNotNull(Screens.text(units, "沙田峰景"));
    }

    @Test
    public void keywordWithoutMatchesLeavesNoEarlierRows() {
        ActivityController<HouseListUnitActivity> controller = Robolectric.buildActivity(HouseListUnitActivity.class).setup();
        HouseListUnitActivity units = controller.get();
        Screens.waitFor(() -> Screens.text(units, "維港匯") != null, units);
        units.findViewById(R.id.et_search_text).performClick();
        HouseFilterKeywordActivity keyword = Screens.next(units, HouseFilterKeywordActivity.class);
        ((EditText) keyword.findViewById(R.id.filter_keyword)).setText("大嶼山");
        keyword.findViewById(R.id.head_right_btn).performClick();
        controller.newIntent(shadowOf(keyword).getNextStartedActivity());
        // With no match the list shows 無搜索結果, and the rows loaded earlier must not remain beneath
        // it.
        Screens.waitFor(() -> Screens.text(units, "無搜索結果") != null, units);
        assertNull(Screens.text(units, "維港匯"));
    }

    @Test
    public void newHomeListOpensTheTappedHomesDetail() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.tap(units, "查看全部新盤");
        NewHouseListActivity list = Screens.next(units, NewHouseListActivity.class);
        Screens.tap(list, "沙田峰景");
        NewHouseDetailActivity detail = Screens.next(list, NewHouseDetailActivity.class);
        assertEquals("502", detail.getIntent().getExtras().getString("id"));
        // The address is the sign that home 502's detail has loaded before its name is checked.
        Screens.waitFor(() -> Screens.text(detail, "沙田大圍路20號") != null);
        assertNotNull(Screens.text(detail, "沙田峰景"));
    }
}
