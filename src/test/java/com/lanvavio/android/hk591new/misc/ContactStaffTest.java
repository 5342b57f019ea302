package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.ContactStaffActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacting the staff: the call button opens the dialer with the staff number, back leaves. */
@RunWith(RobolectricTestRunner.class)
public class ContactStaffTest {
    @Test
    public void callButtonOpensTheDialerWithTheStaffNumber() {
        ContactStaffActivity a = Robolectric.buildActivity(ContactStaffActivity.class).setup().get();
        a.findViewById(R.id.btn_contact).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678", dial.getDataString());

        a.findViewById(R.id.iv_head_left).performClick();
        assertTrue(a.isFinishing());
    }
}
