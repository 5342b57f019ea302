/*
 * Signs in, opens BillDetailActivity and checks that choosing the consumption entry in the title
 * popup relabels the title and reloads the list without top-up rows. Row titles are read by
 * building each row from the adapter, after unwrapping the header wrapper ListView puts around it.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.BillDetailActivity;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The bill list, filtered through its title's popup, shows only the chosen kind of record. */
@RunWith(RobolectricTestRunner.class)
public class BillFilterTest {
    @Test
    public void consumptionTabKeepsOnlySpending() {
        PayServer.signIn("owner01", "pass1234");
        BillDetailActivity a = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        ListView list = a.findViewById(R.id.bill_list_view);
        // The first, unfiltered load holds both a top-up (儲值) and a purchase.
        waitFor(() -> titles(list).contains("儲值"));
        assertEquals(true, titles(list).contains("購買方案 普通刊登×1"));

        a.findViewById(R.id.ll_title).performClick();
        // Read by the field name "popup"; renaming that field breaks the test.
        PopupWindow popup = ReflectionHelpers.getField(a, "popup");
        assertEquals(true, popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_consumption).performClick();

        // Choosing an entry closes the popup and sets the title text to the kind chosen.
        assertEquals(false, popup.isShowing());
        assertEquals("消費", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        waitFor(() -> titles(list).contains("購買方案 普通刊登×1"));
        // Only spending is left: the purchase is listed and the top-up is gone.
        assertEquals(false, titles(list).contains("儲值"));
    }

    private static List<String> titles(ListView list) {
        // Builds each row through getView with no recycled view and reads its tv_signStr text.
        List<String> titles = new ArrayList<>();
        Adapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_signStr)).getText().toString());
        }
        return titles;
    }

    private static Adapter rows(ListView list) {
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
        // unwrapping gives the data rows so index 0 is the first record.
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
