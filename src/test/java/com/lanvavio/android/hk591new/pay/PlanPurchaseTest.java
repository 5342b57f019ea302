/*
 * Walks one purchase across four screens. The plan screen, with one more general listing added,
 * finishes and hands its order to the pay screen. Choosing the 711 option there leads to the
 * Pay711 screen, whose button starts the slip screen with an image URL. Each screen is built from
 * the intent its predecessor recorded. The amount due, read on the pay screen, must reappear
 * unchanged in the Pay711 form.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.Pay711Activity;
import com.lanvavio.android.hk591new.activity.Pay711ResultActivity;
import com.lanvavio.android.hk591new.ui.UserPayActivity;
import com.lanvavio.android.hk591new.ui.UserPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A plan bought beyond the balance goes to the pay-method screen and on to a 7-Eleven slip. */
@RunWith(RobolectricTestRunner.class)
public class PlanPurchaseTest {
    @Test
    public void planBeyondBalanceIsPaidAtSevenEleven() {
        PayServer.signIn("tenant01", "pass1234");
        UserPlanActivity plan = Robolectric.buildActivity(UserPlanActivity.class).setup().get();
        waitFor(() -> plan.findViewById(R.id.rl_body_content).getVisibility() == View.VISIBLE);
        EditText general = plan.findViewById(R.id.et_general);
        // Reads the current count so the add button is checked relative to it; a field holding 0
        // must read 1 after the click.
        int before = Integer.parseInt(general.getText().toString());
        plan.findViewById(R.id.btn_add_general).performClick();
        assertEquals(String.valueOf(before + 1), general.getText().toString());
        plan.findViewById(R.id.btn_house_pay).performClick();

        waitFor(plan::isFinishing);
        Intent toPay = shadowOf(plan).getNextStartedActivity();
        assertEquals(UserPayActivity.class.getName(), toPay.getComponent().getClassName());
        UserPayActivity pay = Robolectric.buildActivity(UserPayActivity.class, toPay).setup().get();
        String due = ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString();
        // Only a positive amount is required, since the due figure depends on the user's balance
        // on the server. The value is kept for the later comparison.
        assertTrue(due, Integer.parseInt(due) > 0);
        pay.findViewById(R.id.ll_pay_711).performClick();
        // The tick image shows that the 711 choice took effect before paying.
        assertEquals(View.VISIBLE, ((ImageView) pay.findViewById(R.id.iv_pay_711)).getVisibility());
        pay.findViewById(R.id.btn_user_pay).performClick();

        waitFor(pay::isFinishing);
        Intent toSeven = shadowOf(pay).getNextStartedActivity();
        assertEquals(Pay711Activity.class.getName(), toSeven.getComponent().getClassName());
        Pay711Activity seven = Robolectric.buildActivity(Pay711Activity.class, toSeven).setup().get();
        assertEquals(due, ((EditText) seven.findViewById(R.id.et_pay_money)).getText().toString());
        seven.findViewById(R.id.btn_user_pay).performClick();

        // The slip request is asynchronous, so the test waits for the recorded start rather than
        // for the screen to finish.
        waitFor(() -> shadowOf(seven).peekNextStartedActivity() != null);
        Intent slip = shadowOf(seven).getNextStartedActivity();
        assertEquals(Pay711ResultActivity.class.getName(), slip.getComponent().getClassName());
        assertTrue(slip.getStringExtra("url").contains("/stub-img/seven-"));
    }
}
