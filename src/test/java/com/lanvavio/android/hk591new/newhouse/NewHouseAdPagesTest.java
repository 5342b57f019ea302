/*
 * Opens the latest-new-homes screen, taps the row named 港島天璽 and checks that the detail screen it
 * starts carries id 503. It relies on the stub server answering with that home.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;

import com.lanvavio.android.hk591new.ui.newhouse.ad.NewHouseLatestActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's latest new homes (stubs/server must run): a listed home opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NewHouseAdPagesTest {

    @Test
    public void latestHomesOpenTheTappedHome() {
        NewHouseLatestActivity latest = Robolectric.buildActivity(NewHouseLatestActivity.class).setup().get();
        Screens.tap(latest, "港島天璽");
        NewHouseDetailActivity detail = Screens.next(latest, NewHouseDetailActivity.class);
        // The id travels as a String extra, so getString is used here. An int extra under the same
        // key would read back as null.
        assertEquals("503", detail.getIntent().getExtras().getString("id"));
    }
}
