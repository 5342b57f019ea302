package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.BrowserActivity;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's new-home entry (stubs/server must run): the units on sale, a unit's page, then
 * the new-home list and a home's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHouseListTest {

    @Test
    public void unitTapOpensTheUnitsPage() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.tap(units, "A座18樓B室");
        Intent page = shadowOf(units).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        Bundle extras = page.getExtras();
        assertEquals("A座18樓B室", extras.getString("title"));
        assertEquals("unit", extras.getString("type"));
        assertEquals("501", extras.getString("house_id"));
        assertTrue(extras.getString("url2"), extras.getString("url2").contains("/newhouse/unit?id=501&unit=A座18樓B室"));
    }

    @Test
    public void newHomeListOpensTheTappedHomesDetail() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        units.findViewById(R.id.ll_new_house).performClick();
        NewHouseListActivity list = Screens.next(units, NewHouseListActivity.class);
        Screens.tap(list, "沙田峰景");
        NewHouseDetailActivity detail = Screens.next(list, NewHouseDetailActivity.class);
        assertEquals("502", detail.getIntent().getExtras().getString("id"));
        Screens.waitFor(() -> Screens.text(detail, "沙田大圍路20號") != null);
        assertNotNull(Screens.text(detail, "沙田峰景"));
    }
}
