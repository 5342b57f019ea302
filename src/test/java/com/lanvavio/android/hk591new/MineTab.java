/*
 * Builds MainActivity, switches tabs and taps one view, then returns the Intent that the tap
 * recorded, so tests can assert where a control on that tab leads.
 */
package com.lanvavio.android.hk591new;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's "mine" tab, where the account and pay screens are opened from. */
public final class MineTab {
    private MineTab() {
    }

    /** Opens the main screen, goes to the "mine" tab, taps the view and gives what that starts. */
    public static Intent tap(int viewId) {
        // setup runs create, start, resume and visible, so the views exist and take clicks.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_i_house).performClick();
        // Idling the main looper runs the work the tab click queued, so the tapped view is in the
        // hierarchy before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.findViewById(viewId);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startActivity calls instead of launching them, and this takes the
        // next recorded Intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        // the tab fragments are shared instances: a destroyed main screen lets them go for the next
        screen.destroy();
        // Checked only after destroy, so the screen is released even when the tap started nothing.
        if (next == null) throw new AssertionError("the mine tab's view started nothing");
        return next;
    }
}
