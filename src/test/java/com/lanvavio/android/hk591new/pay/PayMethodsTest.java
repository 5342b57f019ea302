/*
 * Exercises three payment screens, each with owner01 signed in first. The personal transfer screen
 * loads a bank account and confirms sending it with a toast. The card screen finishes and opens a
 * browser on a gateway URL that carries the amount. The payment method screen, with FPS chosen,
 * opens the receipt screen. Robolectric only records started activities, so each next screen is
 * checked or built from the intent its predecessor left.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Toasts;
import com.lanvavio.android.hk591new.activity.PayPersonActivity;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.FpsNumberActivity;
import com.lanvavio.android.hk591new.ui.NewebActivity;
import com.lanvavio.android.hk591new.ui.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying by personal transfer, by card and by FPS, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
    @Test
    public void personalTransferShowsTheAccountAndSendsIt() {
        PayServer.signIn("owner01", "pass1234");
        PayPersonActivity a = Robolectric.buildActivity(PayPersonActivity.class).setup().get();
        TextView account = a.findViewById(R.id.tv_bank_id);
        // The account arrives asynchronously, so the test waits for its text to take the expected
        // prefix before reading the note.
        waitFor(() -> account.getText().toString().startsWith("012-"));
        assertTrue(((TextView) a.findViewById(R.id.tv_note)).getText().toString().contains("7日內"));

        a.findViewById(R.id.btn_user_pay).performClick();
        // Waits for any toast first and then compares its exact text, so a wrong message fails
        // showing that text rather than timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("過數賬號已發送至 92345678", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardPaymentOpensTheGatewayPageForTheOrderedAmount() {
        PayServer.signIn("owner01", "pass1234");
        NewebActivity a = Robolectric.buildActivity(NewebActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.money_et)).setText("300");
        a.findViewById(R.id.user_login_btn).performClick();

        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // Matches the amount with both separators, so 300 cannot match inside a longer value such
        // as 3000. The URL itself is the failure message.
        assertTrue(url, url.contains("action=paySubmit") && url.contains("&money=300&"));
    }

    @Test
    public void fpsPaymentOpensTheReceiptUploadWhichAsksForAPhotoFirst() throws Exception {
        PayServer.signIn("owner01", "pass1234");
        // The screen takes the order amount from the pay_money extra. The two clicks that follow
        // choose FPS and then pay.
        Intent order = new Intent().putExtra("pay_money", 1000);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, order).setup().get();
        pay.findViewById(R.id.llFpsNumber).performClick();
        pay.findViewById(R.id.btnUserPay).performClick();

        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent toFps = shadowOf(pay).getNextStartedActivity();
        assertEquals(FpsNumberActivity.class.getName(), toFps.getComponent().getClassName());
        FpsNumberActivity fps = Robolectric.buildActivity(FpsNumberActivity.class, toFps).setup().get();
        // Resets the throttle just before the submit whose toast is checked.
        Toasts.clearThrottle();
        fps.findViewById(R.id.btnSubmit).performClick();
        // With no photo added, submit stops at a toast straight away, so no waiting is needed
        // here.
        assertEquals("請先添加一張收據照片", ShadowToast.getTextOfLatestToast());
    }
}
