/*
 * Fills in PayBankActivity as a signed-in user and checks both outcomes. A complete form finishes
 * the screen, opens PayBankResultActivity, and the transfer then shows in BankListActivity with
 * its status. An incomplete form shows a toast naming the first empty field and stays open. The
 * time picker is a private PopupWindow field read by reflection, and clicking its first child
 * fills in the time.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.BankListActivity;
import com.lanvavio.android.hk591new.activity.PayBankActivity;
import com.lanvavio.android.hk591new.activity.PayBankResultActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A bank transfer reported on the transfer form reaches the server stand-in and its transfer list. */
@RunWith(RobolectricTestRunner.class)
public class BankTransferTest {
    @Test
    public void reportedTransferIsListedAsBeingChecked() {
        // Signs in through PayServer, so the transfer is reported under this account and the
        // transfer list later shows it.
        PayServer.signIn("owner01", "pass1234");
        Intent intent = new Intent(BaseApplication.getInstance(), PayBankActivity.class).putExtra("payMoney", "500");
        PayBankActivity a = Robolectric.buildActivity(PayBankActivity.class, intent).setup().get();

        ((EditText) a.findViewById(R.id.et_pay_moany)).setText("500");
        ((EditText) a.findViewById(R.id.et_pay_atm)).setText("T7788");
        a.findViewById(R.id.tv_pay_time).performClick();
        // Read by the field name "pickerView"; renaming that field breaks the test.
        PopupWindow picker = ReflectionHelpers.getField(a, "pickerView");
        assertEquals(true, picker.isShowing());
        ((ViewGroup) picker.getContentView()).getChildAt(0).performClick();
        assertEquals(false, ((TextView) a.findViewById(R.id.tv_pay_time)).getText().toString().isEmpty());
        a.findViewById(R.id.btn_user_pay).performClick();

        // Finishing marks the server's acceptance of the report; the result screen is started at
        // that point.
        waitFor(a::isFinishing);
        assertEquals(PayBankResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        BankListActivity list = Robolectric.buildActivity(BankListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        waitFor(() -> list.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);
        // Row 0 is built straight from the adapter, so no layout is needed; it must be the
        // transfer just reported.
        View row = rows.getAdapter().getView(0, null, rows);
        // The title joins the method label with the reference typed, T7788.
        assertEquals("ATM存款機-T7788", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("500", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("審核中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void formNamesTheFirstMissingFieldAndSendsNothing() {
        PayServer.signIn("owner01", "pass1234");
        // Opened without the payMoney extra, so every field starts empty.
        PayBankActivity a = Robolectric.buildActivity(PayBankActivity.class).setup().get();
        View submit = a.findViewById(R.id.btn_user_pay);

        // Fields are checked in order amount, time, reference, and each click reports only the
        // first empty one.
        submit.performClick();
        assertEquals("轉入金額不能為空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_pay_moany)).setText("200");
        submit.performClick();
        assertEquals("轉入時間不能為空", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_pay_time).performClick();
        ((ViewGroup) ((PopupWindow) ReflectionHelpers.getField(a, "pickerView")).getContentView()).getChildAt(0).performClick();
        submit.performClick();
        // The reference's message takes the label's text, as shown.
        assertEquals(((TextView) a.findViewById(R.id.tv_pay_atm)).getText() + "不能為空", ShadowToast.getTextOfLatestToast());
        // Every click stopped at a check, so the screen is never finished.
        assertEquals(false, a.isFinishing());
    }
}
