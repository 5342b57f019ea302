/*
 * Checks the money record and transfer record screens for users signed in on the server. Each
 * screen loads its first page in the background, and the test waits until the list layout becomes
 * visible. It then builds rows straight from the adapter and reads their title, description,
 * amount, time and status text. Sign-in must come first because the screens read the user kept on
 * the application. The second test also follows the transfer screen's link and builds the next
 * screen from the intent it started.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.BankListActivity;
import com.lanvavio.android.hk591new.ui.MoneyListActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The transfer and money record screens list the signed-in user's records from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRecordsTest {
    @Test
    public void recordsShowTimeAndSignedAmount() {
        PayServer.signIn("owner01", "pass1234");
        MoneyListActivity2 a = Robolectric.buildActivity(MoneyListActivity2.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> a.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);

        // Finds the row by title rather than by position, since other tests may add records ahead
        // of it. The spent amount carries a minus sign and the stored credit a plus.
        View spent = row(list, "購買方案 普通刊登×1(R1)");
        assertEquals("普通(1)  VIP(0)", text(spent, R.id.tv_desc));
        assertEquals("-150", text(spent, R.id.tv_money));
        assertEquals("2024-05-02 09:55:00", text(spent, R.id.tv_posttime));
        assertEquals("+300", text(row(list, "儲值"), R.id.tv_money));
    }

    @Test
    public void transferRecordsThenMoneyRecords() {
        PayServer.signIn("agent01", "pass1234");
        BankListActivity a = Robolectric.buildActivity(BankListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> a.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);

        View transfer = list.getAdapter().getView(0, null, list);
        assertEquals("ATM存款機-A0001", text(transfer, R.id.tv_title));
        assertEquals("1000", text(transfer, R.id.tv_money));
        assertEquals("已入賬", text(transfer, R.id.tv_status));

        a.findViewById(R.id.ll_money_list).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MoneyListActivity2.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the records screen is built from it by
        // hand to see exactly what it receives.
        MoneyListActivity2 records = Robolectric.buildActivity(MoneyListActivity2.class, next).setup().get();
        ListView recordList = records.findViewById(R.id.listview);
        waitFor(() -> records.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);
        assertEquals("-1000", text(row(recordList, "購買方案 大量刊登方案"), R.id.tv_money));
    }

    /** The row of the list's first page whose title is the given one (other tests may add records). */
    private static View row(ListView list, String title) {
        // Stops short of the footer rows that the adapter also counts; with 21 items and one
        // footer it checks positions 0 to 19. A title that is not found fails the test.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.tv_title))) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Reads a child TextView of a row built from the adapter and returns its text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
