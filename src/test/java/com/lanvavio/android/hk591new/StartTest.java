/*
 * Asserts the start path: the same polling as StartRunner, then a check that the Intent names
 * MainActivity and that MainActivity can be built from it and set up.
 */
package com.lanvavio.android.hk591new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvavio.android.hk591new.ui.SplashActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** The start path: SplashActivity counts down and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivity() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls up to 100 times, each time advancing 100 ms of looper time after 50 ms of real
        // sleep, so a countdown of up to about 10 s can finish.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started nothing", next);
        // Compares class names, because the recorded Intent holds a ComponentName rather than a
        // Class.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building with next hands MainActivity the splash's extras, as a real launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Getting here with a fragment manager shows that create through resume ran without
        // throwing.
        assertNotNull(main.get().getSupportFragmentManager());
        // its tab fragments are shared instances: a destroyed main screen lets them go for the next
        main.destroy();
    }
}
