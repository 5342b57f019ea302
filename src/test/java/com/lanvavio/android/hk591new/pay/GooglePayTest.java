/*
 * Drives the Google Play points screen through two purchases of its first product against the
 * PlayStoreStandIn store. The first purchase is left unpaid, so it must leave the balance
 * unchanged and show the cancel toast. The second is marked paid with payNextPurchase before the
 * click and must raise the balance by 300. The store keeps its purchases between calls, so reset
 * runs after every test.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Toasts;
import com.lanvavio.android.hk591new.ui.pay.GooglePayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying points through Google Play: the store stand-in answers unpaid unless the test pays. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    @After
    public void forgetPurchases() {
        // Clears the purchases the store recorded, so a paid purchase cannot carry into the next
        // test.
        PlayStoreStandIn.reset();
    }

    @Test
    public void paidPurchaseIsCreditedAndUnpaidOneIsNot() throws Exception {
        // Resets the toast throttle before the purchase whose toast this test waits for.
        Toasts.clearThrottle();
        PayServer.signIn("tenant01", "pass1234");
        GooglePayActivity a = Robolectric.buildActivity(GooglePayActivity.class).setup().get();
        TextView balance = a.findViewById(R.id.point_amount);
        GridView grid = a.findViewById(R.id.product_grid);
        waitFor(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && grid.getAdapter().getCount() == 3 && balance.getText().toString().endsWith("點"));
        // Strips the 點 suffix to get the starting balance, which the later checks build on; for
        // example "1200點" gives 1200.
        int before = Integer.parseInt(balance.getText().toString().replace("點", ""));

        grid.getAdapter().getView(0, null, grid).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "已取消繳費支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + "點", balance.getText().toString());

        PlayStoreStandIn.payNextPurchase();
        a.findViewById(R.id.btn_pay).performClick();
        // Once paid, the first product credits 300, so a start of 1200 must end as "1500點".
        waitFor(() -> balance.getText().toString().equals((before + 300) + "點"));
    }
}
