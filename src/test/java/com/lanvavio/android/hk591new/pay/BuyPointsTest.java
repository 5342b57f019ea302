/*
 * Follows buying points from the mine tab across three screens: the balance opens
 * BuyPointsActivity, a preset amount leads to PaymentActivity, and choosing bank transfer starts
 * PayBankActivity once the server accepts. Each hop checks the started Intent's class and builds
 * the next activity from that Intent, so the amount travels along in its extras.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.MineTab;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.PayBankActivity;
import com.lanvavio.android.hk591new.ui.BuyPointsActivity;
import com.lanvavio.android.hk591new.ui.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Points chosen on the buy-points screen (the "mine" tab's balance opens it) are paid by bank transfer once the server checks the amount. */
@RunWith(RobolectricTestRunner.class)
public class BuyPointsTest {
    @Test
    public void chosenPointsGoToTheTransferForm() {
        PayServer.signIn("tenant01", "pass1234");
        // MineTab.tap returns the intent that tapping the balance view started.
        Intent open = MineTab.tap(R.id.tv_money);
        assertEquals(BuyPointsActivity.class.getName(), open.getComponent().getClassName());
        BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class, open).setup().get();
        // The preset sets the amount shown to 1000, which the settle button then hands on.
        buy.findViewById(R.id.tvOneThousand).performClick();
        assertEquals("1000", ((TextView) buy.findViewById(R.id.tvMoney)).getText().toString());
        buy.findViewById(R.id.tvSettlement).performClick();

        Intent toPay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), toPay.getComponent().getClassName());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, toPay).setup().get();
        // The payment screen shows the amount it received from the buy screen.
        assertEquals("1000", ((TextView) pay.findViewById(R.id.tvPayMoney)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llPay711).getVisibility());
        pay.findViewById(R.id.llPayBank).performClick();
        // Payment methods are single choice: choosing bank shows its check mark and hides the
        // PayPal one.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ivPayBank).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ivPayPal).getVisibility());
        pay.findViewById(R.id.btnUserPay).performClick();

        // peekNextStartedActivity leaves the intent in place, so the wait does not take it from
        // the getNextStartedActivity below; the start comes only after the server has checked the
        // amount.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent toBank = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayBankActivity.class.getName(), toBank.getComponent().getClassName());
        // The transfer form receives the same 1000 under the "payMoney" extra that
        // BankTransferTest passes by hand.
        assertEquals("1000", toBank.getStringExtra("payMoney"));
    }
}
