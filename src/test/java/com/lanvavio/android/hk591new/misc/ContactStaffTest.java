/*
 * Walks from the verification screen's not-received link to the staff contact screen, then checks
 * that screen's call button and back arrow. The contact screen is built from the exact intent the
 * verification screen started, so whatever extras it carries pass through unchanged.
 */
package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.ContactStaffActivity;
import com.lanvavio.android.hk591new.ui.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contacting the staff from the mobile verification screen (收不到驗證碼？): the call button opens
 * the dialer with the staff number, back leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactStaffTest {
    @Test
    public void notReceivingTheCodeLeadsToTheStaffNumber() {
        // The tel extra is the user's own mobile; the dial below uses a different number, so the
        // call goes to the staff line and not to this one.
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("tel", "95678901");
        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        v.findViewById(R.id.tv_not_receive).performClick();
        Intent staff = shadowOf(v).getNextStartedActivity();
        assertEquals(ContactStaffActivity.class.getName(), staff.getComponent().getClassName());

        // Built from the captured intent so that it sees what the verification screen actually
        // sent.
        ContactStaffActivity a = Robolectric.buildActivity(ContactStaffActivity.class, staff).setup().get();
        a.findViewById(R.id.btn_contact).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer; no call is placed until the user presses call
        // there.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678", dial.getDataString());

        // The header's left icon acts as back and must finish the screen.
        a.findViewById(R.id.iv_head_left).performClick();
        assertTrue(a.isFinishing());
    }
}
