/*
 * Opens BrowserActivity and CommonBrowserActivity with chosen extras and checks how each extra
 * changes the title, toolbar, head, back handling and WebView. The open helper copies the extras
 * into an explicit intent for the given screen and builds it through setup, so every check reads a
 * fully started screen. Loaded URLs and JavaScript bridges are read through the WebView's
 * Robolectric shadow rather than from a running page.
 */
package com.lanvavio.android.hk591new.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanvavio.android.hk591new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web page screens as their callers open them: the extras they put decide what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * A page packaged in the app's assets, so loading it needs no network.
     */
    private static final String PRIVACY = "file:///android_asset/html/privacy.html";

    /**
     * The generic bound lets one helper build either screen and return it as its own type.
     * putExtras copies every extra of the carrier intent into the explicit one.
     */
    private static <T extends BrowserActivity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void loadsTheUrlUnderTheTitleAndHidesTheBarWhenAsked() {
        // The isHideToolBar flag is passed as the string 1, not as a boolean.
        Intent extras = new Intent().putExtra("url", PRIVACY).putExtra("title", "私隱政策").putExtra("isHideToolBar", "1");
        BrowserActivity screen = open(BrowserActivity.class, extras);

        assertEquals("私隱政策", ((TextView) screen.findViewById(R.id.browser_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.browser_toolbar).getVisibility());
        assertEquals(PRIVACY, shadowOf((WebView) screen.findViewById(R.id.browser_web)).getLastLoadedUrl());

        // A screen opened without the flag must keep its toolbar visible.
        BrowserActivity withBar = open(BrowserActivity.class, new Intent().putExtra("url", PRIVACY));
        assertEquals(View.VISIBLE, withBar.findViewById(R.id.browser_toolbar).getVisibility());
    }

    @Test
    public void confirmBackAsksBeforeLeaving() {
        BrowserActivity screen = open(BrowserActivity.class, new Intent().putExtra("url", PRIVACY).putExtra("isConfirmBack", "1"));
        screen.findViewById(R.id.browser_back).performClick();
        // With isConfirmBack set to 1, a back tap only raises a dialog. The screen finishes once
        // the dialog's positive button is clicked and the looper has run.
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        BrowserActivity plain = open(BrowserActivity.class, new Intent().putExtra("url", PRIVACY));
        plain.findViewById(R.id.browser_back).performClick();
        // Without the flag, the back button finishes the screen at once.
        assertTrue(plain.isFinishing());
    }

    @Test
    public void embeddedPageWithoutHeadGetsTheBridgeUnderItsName() {
        // With is_show_head false, both the head and the toolbar are hidden, and the WebView's
        // bridge is registered under the name given in java_script_interface_name.
        Intent extras = new Intent().putExtra("url", "https://m.property-portal.example/bayarea/list?device=android")
                .putExtra("is_show_head", false).putExtra("java_script_interface_name", "webkit")
                .putExtra("ga_first_level_name", "大灣區內嵌頁");
        CommonBrowserActivity screen = open(CommonBrowserActivity.class, extras);

        assertEquals(View.GONE, screen.findViewById(R.id.browser_head).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.browser_toolbar).getVisibility());
        assertNotNull(shadowOf((WebView) screen.findViewById(R.id.browser_web)).getJavascriptInterface("webkit"));

        CommonBrowserActivity withHead = open(CommonBrowserActivity.class, new Intent().putExtra("url", PRIVACY));
        // When is_show_head is absent, the head is shown.
        assertEquals(View.VISIBLE, withHead.findViewById(R.id.browser_head).getVisibility());
    }
}
