package com.lanvavio.android.hk591new.pay;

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
        PayServer.waitFor(() -> a.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);

        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View spent = list.getAdapter().getView(0, null, list);
        assertEquals("購買方案 普通刊登×1(R1)", text(spent, R.id.tv_title));
        assertEquals("普通(1)  VIP(0)", text(spent, R.id.tv_desc));
        assertEquals("-150", text(spent, R.id.tv_money));
        assertEquals("2024-05-02 09:55:00", text(spent, R.id.tv_posttime));
        View paidIn = list.getAdapter().getView(1, null, list);
        assertEquals("+300", text(paidIn, R.id.tv_money));
    }

    @Test
    public void transferRecordsThenMoneyRecords() {
        PayServer.signIn("agent01", "pass1234");
        BankListActivity a = Robolectric.buildActivity(BankListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        PayServer.waitFor(() -> a.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);

        View transfer = list.getAdapter().getView(0, null, list);
        assertEquals("ATM存款機-A0001", text(transfer, R.id.tv_title));
        assertEquals("1000", text(transfer, R.id.tv_money));
        assertEquals("已入賬", text(transfer, R.id.tv_status));

        a.findViewById(R.id.ll_money_list).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MoneyListActivity2.class.getName(), next.getComponent().getClassName());
        MoneyListActivity2 records = Robolectric.buildActivity(MoneyListActivity2.class, next).setup().get();
        ListView recordList = records.findViewById(R.id.listview);
        PayServer.waitFor(() -> records.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);
        assertEquals("-1000", text(recordList.getAdapter().getView(0, null, recordList), R.id.tv_money));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
