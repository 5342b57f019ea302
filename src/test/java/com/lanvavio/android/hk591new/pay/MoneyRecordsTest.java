package com.lanvavio.android.hk591new.pay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.MoneyListActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The money records screen lists the signed-in user's records from the server stand-in. */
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
