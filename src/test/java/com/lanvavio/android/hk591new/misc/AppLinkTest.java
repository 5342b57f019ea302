/*
 * Sends browser-style VIEW intents to AppLinkActivity and checks where they lead. follow first
 * confirms that the manifest routes a browsable link to that activity, then builds it and returns
 * the intent it starts; a link to a site's home page is expected to leave the activity finishing.
 */
package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.AppLinkActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming links: a listing's web address opens the app at that listing. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    @Test
    public void saleDetailLinkOpensThatListing() {
        // The listing number in the path, 6, is expected to come back in the detail screen's house
        // extra as house code "S6".
        Intent detail = follow("https://sale.property-listings.example/sale-detail-6.html");
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S6", ((House) detail.getSerializableExtra("house")).getHouseCode());
    }

    @Test
    public void linkLeavesNoBlankScreenBehind() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rent.property-listings.example/"));
        // A link to the home page alone is still expected to leave AppLinkActivity finishing once
        // it is set up.
        assertTrue(Robolectric.buildActivity(AppLinkActivity.class, view).setup().get().isFinishing());
    }

    /** Opens the link as a browser does and returns what the app starts for it. */
    private static Intent follow(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Adds the BROWSABLE category that a browser sets, so only a filter accepting browser
        // links matches.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity checks the manifest's intent filters, so this fails if the link is
        // routed to a different activity.
        assertEquals(AppLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        AppLinkActivity a = Robolectric.buildActivity(AppLinkActivity.class, view).setup().get();
        // The started intent is only recorded, so the caller can inspect its component and extras.
        return shadowOf(a).getNextStartedActivity();
    }
}
