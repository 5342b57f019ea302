/*
 * Fills in the developer web check form, turns on the head option, picks the third mode, then
 * reads every extra of the browser intent that the button starts. Each extra is read with a
 * default opposite to the expected value, so a missing extra fails the test instead of passing by
 * default.
 */
package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.developer.DebugWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer options' web page check: the typed page opens in the app's browser in the chosen mode. */
@RunWith(RobolectricTestRunner.class)
public class DebugWebTest {
    @Test
    public void typedPageOpensInTheChosenMode() {
        DebugWebActivity a = Robolectric.buildActivity(DebugWebActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.web_url)).setText("https://www.property-portal.example/");
        ((EditText) a.findViewById(R.id.web_title)).setText("首頁");
        // A single click turns the show-head option on, which the true is_show_head below
        // confirms.
        a.findViewById(R.id.whether_show_head_check).performClick();
        CheckBox third = a.findViewById(R.id.third_check);
        third.performClick();
        // The mode boxes act as one choice: the first is cleared, and tapping the chosen one keeps it.
        third.performClick();
        // The first mode box starts ticked and must be cleared once the third is chosen.
        assertFalse(((CheckBox) a.findViewById(R.id.first_check)).isChecked());
        assertTrue(third.isChecked());

        a.findViewById(R.id.button).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.property-portal.example/", open.getStringExtra("url"));
        assertEquals("首頁", open.getStringExtra("title"));
        // The default is false, so this passes only if the extra was put and set to true.
        assertTrue(open.getBooleanExtra("is_show_head", false));
        // The default is true, so this passes only if the extra was put explicitly as false.
        assertFalse(open.getBooleanExtra("is_app_adapter_liu_hai_screen", true));
        // The third box gives mode 2, and the -1 default catches a missing extra.
        assertEquals(2, open.getIntExtra("mode", -1));
    }
}
