/*
 * Lays out each posting picker through Touch.layout and sends a real down and up at the centre of
 * its back view through the root's dispatchTouchEvent, so hit testing picks whichever view is on
 * top there. touchBack passes only if the picker is finishing afterwards.
 */
package com.lanvavio.android.hk591new.publish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.HousePostRegionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The posting pickers share one layout whose three backs lie in one place at the top: a finger on
 * it reaches the back that the screen binds, under or over the ones it doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPickerBackTest {
    @Test
    public void aFingerOnTheBackLeavesEachPicker() {
        // The kind picker binds back_btn and the region picker binds head_btn_back.
        assertTrue(touchBack(Robolectric.buildActivity(HousePostKindActivity.class).setup().get(), R.id.back_btn));
        assertTrue(touchBack(Robolectric.buildActivity(HousePostRegionActivity.class).setup().get(), R.id.head_btn_back));
    }

    /** Touches the middle of the back as a finger does; tells whether the picker closed. */
    private static boolean touchBack(Activity picker, int back) {
        View root = Touch.layout(picker);
        View button = picker.findViewById(back);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The back must lie in the top quarter and have a width, and the picker must not be
        // finishing yet, so that finishing afterwards can only come from the touch.
        assertTrue(at[1] < root.getHeight() / 4 && button.getWidth() > 0);
        assertFalse(picker.isFinishing());
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, make a tap rather than a press, with meta state
        // 0.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work that the up event posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.isFinishing();
    }
}
