/*
 * Opens the viewing screen with a page address and checks that the web view loaded that page. It
 * then checks that a tel link is taken out of the web view and sent as a view intent, and that the
 * back icon closes the screen.
 */
package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.ObservationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The viewing page: it shows the page it was given, and a phone link in it opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class ObservationTest {
    @Test
    public void showsThePageAndDialsItsPhoneLink() {
        String page = "https://www.property-portal.example/vr/house/1";
        ObservationActivity a = Robolectric.buildActivity(ObservationActivity.class,
                new Intent(BaseApplication.getInstance(), ObservationActivity.class).putExtra("url", page)).setup().get();
        WebView web = a.findViewById(R.id.webView);
        // The page from the url extra is loaded as given, with nothing added to it.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A true return means the web view does not load the tel link itself; the screen handles
        // it by starting the intent checked next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:23456789"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        // This screen sends ACTION_VIEW with the tel data, not ACTION_DIAL as the staff contact
        // screen does.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:23456789", dial.getDataString());

        // The back icon must finish the screen without any further step.
        a.findViewById(R.id.ivBack).performClick();
        assertTrue(a.isFinishing());
    }
}
