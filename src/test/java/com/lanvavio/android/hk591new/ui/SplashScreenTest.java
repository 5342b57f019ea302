/*
 * Checks SplashActivity's ad, skip button and ad tap, its emulator wait, and TransparentActivity's
 * broadcast, all against the test server. The ad only appears on a start after the icon data has
 * been fetched and stored. secondStart therefore runs one start, waits for the stored startPic
 * picture URL, drains the intents that start launched, and builds a second SplashActivity. Started
 * intents are read from the application's shadow, and the local waitFor advances the looper clock
 * so delayed posts can fire.
 */
package com.lanvavio.android.hk591new.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start screen beyond the plain countdown, against the server stand-in: the ad that the icon
 * data (fetched on a start) names, its skip button and a tap on it; the emulator check that waits
 * for the server's pass; and the transparent screen that hands a notification's intent on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Unlike Screens.waitFor, this advances the paused looper's clock by 50 ms on each pass, so
     * delayed messages such as countdown ticks also run. The budget is 15 seconds of wall time.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reading from the application's shadow shows intents started by any activity. Each call
     * consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A first start has no ad yet: it goes on at once and fetches the icon data for the next. */
    private static SplashActivity secondStart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The wait holds until the stored icon data gives a non-empty pic_url for the startPic
        // role, showing that the first start's fetch was saved.
        waitFor(() -> !IconJsonParser.getIconInfoByRole(app(), "startPic", "").get("pic_url").isEmpty());
        // Every intent the first start left is drained, so the assertions see only what the second
        // start launches.
        while (nextStarted() != null) {
            // the first start's own MainActivity
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void theIconDataAdShowsWithACountdownAndSkipOpensTheMainScreen() {
        SplashActivity splash = secondStart();
        View skip = splash.findViewById(R.id.btn_jump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The countdown shows 5 seconds and nothing has started yet, since no looper time has
        // passed.
        assertEquals("5秒", ((TextView) splash.findViewById(R.id.tv_time)).getText().toString());
        assertNull(nextStarted());

        skip.performClick();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Skip starts the main screen right away and finishes the splash screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTapOnTheAdOpensTheMainScreenAndThenTheAdsPage() {
        SplashActivity splash = secondStart();
        splash.findViewById(R.id.iv_splash).performClick();
        // the latest start comes first: the ad's page, over the main screen started before it
        Intent page = nextStarted();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The ad's target page and title reach BrowserActivity as its url and title extras.
        assertEquals("https://newhouse.xy.example/newhouse/home", page.getStringExtra("url"));
        assertEquals("新盤開售", page.getStringExtra("title"));
    }

    @Test
    public void onAnEmulatorTheScreenWaitsForTheServersPass() {
        // An emulator-style fingerprint sends the splash screen down its emulator check. The skip
        // button stays hidden while it waits for the server.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emulator");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.btn_jump).getVisibility());
        // the seed's app settings let an emulator pass
        Intent[] next = {null};
        // The single-slot array lets the lambda keep the intent it popped, because nextStarted
        // consumes it and cannot be called again for the assertion.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theTransparentScreenBroadcastsTheIntentItCarriesAndCloses() {
        String[] got = {null};
        // The receiver is registered with RECEIVER_NOT_EXPORTED and still gets the app's own
        // broadcast. The single-slot array records the id that broadcast carries.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getStringExtra("id");
            }
        }, new IntentFilter("com.house.NOTICE_CLICK"), Context.RECEIVER_NOT_EXPORTED);
        Intent target = new Intent("com.house.NOTICE_CLICK").putExtra("id", "42");
        // The intent to send travels as the receiver_intent extra. The screen is expected to
        // broadcast it and finish.
        Activity screen = Robolectric.buildActivity(TransparentActivity.class,
                new Intent(app(), TransparentActivity.class).putExtra("receiver_intent", target)).setup().get();
        // Idling delivers the queued broadcast to the receiver before the id is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", got[0]);
        assertTrue(screen.isFinishing());
    }
}
