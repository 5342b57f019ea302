/*
 * Builds MainActivity under Robolectric, switches to the more tab before each test and destroys
 * the activity afterwards. Each tap clicks a row and pops the next intent the activity started
 * from the shadow's queue, so the assertions read exactly what that click launched. Idling the
 * main looper lets work posted to the main thread run before anything is read.
 */
package com.lanvavio.android.hk591new.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Toasts;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.FeedbackActivity;
import com.lanvavio.android.hk591new.ui.NotifyActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The more tab: each row opens its screen, the share sheet carries the download link, and the cache is cleared. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMoreTab() {
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_more).performClick();
        // Runs whatever the tab click posted to the main looper, so the more tab's rows are in
        // place before a test taps them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * Returns null when the click started nothing, and the caller's getComponent() then fails the
     * test. Each call consumes one intent from the queue.
     */
    private Intent tap(int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        assertEquals(NotifyActivity.class.getName(), tap(R.id.ll_more_notice).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tap(R.id.ll_more_feedback).getComponent().getClassName());

        Intent about = tap(R.id.ll_more_about_we);
        assertEquals(BrowserActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/html/about.html", about.getStringExtra("url"));
        assertEquals("關於我們", about.getStringExtra("title"));
        // The page ships with the app: its AssetManager reads it.
        String page = new String(main.getAssets().open(about.getStringExtra("url").replace("file:///android_asset/", ""))
                .readAllBytes(), StandardCharsets.UTF_8);
        // The page text is the failure message, so a mismatch shows what the asset held.
        assertTrue(page, page.contains("<title>關於我們</title>"));

        Intent share = tap(R.id.ll_more_share);
        // The share row starts a chooser, and the send intent it wraps travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT),
                text.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.listings.example/Public/app/android/app.latest.apk"));
    }

    @Test
    public void clearingTheCacheSaysSo() throws Exception {
        Toasts.clearThrottle();
        main.findViewById(R.id.ll_more_delete).performClick();
        // Lets a toast posted from the click be shown before ShadowToast reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除緩存成功！", ShadowToast.getTextOfLatestToast());
    }
}
