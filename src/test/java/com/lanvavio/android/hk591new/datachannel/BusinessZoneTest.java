/*
 * Drives BusinessActivity against the stub server and checks what its lists bind. It covers the
 * estates list, the keyword search that goes out to FilterKeywordActivity and returns through a
 * new intent, the joined and followed lists of the my-business tab, and the orders tab with its
 * estate filter popup. Tests that need an agent first call signInAgent, which logs in through the
 * app's HttpRequestManager so the session sits where the activity's own requests find it. Rows are
 * read with row, which creates and binds a view holder itself instead of relying on laid-out
 * children.
 */
package com.lanvavio.android.hk591new.datachannel;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.business.BusinessActivity;
import com.lanvavio.android.hk591new.ui.business.FilterKeywordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The business zone (stubs/server must run): the estates open for business with their lines, and
 * a keyword typed on the keyword screen narrowing them, the keyword kept in the history; the signed-in
 * agent's orders by channel, and narrowed to one estate with the estate filter.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessZoneTest {

    @Test
    public void estatesThenKeywordSearch() {
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        BusinessActivity a = controller.get();
        RecyclerView list = a.findViewById(R.id.zoneListView);
        // Waiting for exactly four rows means the estate reply has been bound; the count and the
        // row texts below are the stub server's fixed data.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View first = row(list, 0);
        assertEquals("香港島-海景花園", text(first, R.id.text_item_title));
        assertEquals("總商機 2", text(first, R.id.text_item_detail_1));
        assertEquals("出價 $300起", text(first, R.id.text_item_detail_2));
        assertEquals("2人參與", text(first, R.id.text_item_detail_3));

        a.findViewById(R.id.searchEdit).performClick();
        // Tapping the search field starts FilterKeywordActivity. Robolectric only records that
        // intent, so the test builds the screen from it by hand.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterKeywordActivity.class.getName(), open.getComponent().getClassName());
        FilterKeywordActivity search = Robolectric.buildActivity(FilterKeywordActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.txt_input_keyword)).setText("沙田");
        Button go = search.findViewById(R.id.btn_top_action);
        assertEquals("搜尋", go.getText().toString());
        go.performClick();

        // BusinessActivity is single-task: the keyword comes back to the open screen.
        Intent back = shadowOf(search).getNextStartedActivity();
        // newIntent delivers the returned intent to the same controller, so list and the search
        // field still refer to the first screen's views.
        controller.newIntent(back);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("新界-沙田第一城", text(row(list, 0), R.id.text_item_title));
        assertEquals("沙田", ((EditText) a.findViewById(R.id.searchEdit)).getText().toString());

        // A fresh keyword screen with no extras shows the history. The empty placeholder being
        // gone and the clear button being shown prove that 沙田 was saved by the search above.
        FilterKeywordActivity again = Robolectric.buildActivity(FilterKeywordActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_history_empty).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_clear_history).getVisibility());
    }

    @Test
    public void myBusinessTabOpensTheJoinedAndFollowedEstates() {
        signInAgent();
        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        Touch.tap(a, R.id.shopTab);
        // After the tap, the main pager must be on page 1, the my-business page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.mainPager)).getCurrentItem());
        RecyclerView joined = a.findViewById(R.id.partakeListView);
        waitFor(() -> joined.getAdapter().getItemCount() == 2);
        assertEquals("我的出價 $500", text(row(joined, 0), R.id.text_item_title));

        Touch.tap(a, R.id.attentionTab);
        // The followed tab switches the inner tabPager, not mainPager.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tabPager)).getCurrentItem());
        RecyclerView followed = a.findViewById(R.id.attentionListView);
        waitFor(() -> followed.getAdapter().getItemCount() == 2);
        // The tab title carries the followed count once the list has loaded, and it is compared
        // character for character.
        assertEquals("我關注的(2）", ((TextView) a.findViewById(R.id.attentionTab)).getText().toString());
    }

    @Test
    public void ordersByChannelThenOneEstate() {
        signInAgent();
        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        a.findViewById(R.id.shopTab).performClick();
        TextView orderTab = a.findViewById(R.id.orderTab);
        orderTab.performClick();
        // The order tab's title shows the total only after the orders arrive, so the wait is on
        // that text; the phone and WhatsApp counts are read after it.
        waitFor(() -> orderTab.getText().toString().equals("商機清單(3)"));
        assertEquals("1", ((TextView) a.findViewById(R.id.phoneOrderCount)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.whatsappOrderCount)).getText().toString());
        View phoneOrder = row(a.findViewById(R.id.phoneOrderList), 0);
        assertEquals("香港島-海景花園", text(phoneOrder, R.id.text_order_name));
        assertEquals("消耗30點", text(phoneOrder, R.id.text_order_amount));
        assertEquals("2024-05-03 10:20:00", text(phoneOrder, R.id.text_order_date));

        // The estate filter: all estates first, then each estate that has orders.
        a.findViewById(R.id.orderFilterText).performClick();
        // The filter opens a popup window, not a dialog, so its list is taken from the
        // application's latest popup window.
        ListView estates = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // There are three entries: the all-estates entry at index 0, then each estate that has
        // orders, so index 2 is the second estate.
        assertEquals(3, estates.getAdapter().getCount());
        // getView with a null convert view inflates a fresh row, which is enough to read it and
        // click it.
        View shatin = estates.getAdapter().getView(2, null, estates);
        assertEquals("新界-沙田第一城", text(shatin, R.id.nameText));
        shatin.performClick();
        TextView imCount = a.findViewById(R.id.imOrderCount);
        // Waiting for the phone count to drop to 0 shows the filtered orders are bound; the IM
        // count and the filter label then describe that estate alone.
        waitFor(() -> ((TextView) a.findViewById(R.id.phoneOrderCount)).getText().toString().equals("0"));
        assertEquals("1", imCount.getText().toString());
        assertEquals("新界-沙田第一城", ((TextView) a.findViewById(R.id.orderFilterText)).getText().toString());
    }

    /** The agent signs in through the app's client, which keeps the session for the business lists. */
    private static void signInAgent() {
        // A one-element array lets the callback set a flag that the waiting lambda reads. The
        // response body is not checked, only that a response arrived.
        boolean[] signedIn = {false};
        HttpRequestManager.getInstance().get("https://www.property-portal.example/Api/User/doLogin?user_username=agent01&user_pwd=pass1234",
                response -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder by hand gives the row for any position, even one the
        // RecyclerView has not laid out under Robolectric. The view is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
