/*
 * Walks the deals-by-unit screen against a running backend. The screen opens for one estate, and
 * the test waits for the loading layout to hide after each fetch before reading floor rows and
 * room cells through the list adapter. Picking a block in the popup refills the same views, so the
 * floors list and block button are read again afterwards. Tapping a room cell starts the detail
 * screen, which is built from the captured intent so its history row can be checked.
 */
package com.lanvavio.android.hk591new.datachannel;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.DetailActivity;
import com.lanvavio.android.hk591new.activity.datachannel.UnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deals by floor and room (stubs/server must run): the estate's first block shows its floors, a
 * block picked in the block popup shows that block's deals, and a unit's cell opens the unit's
 * deal history with its per-foot prices.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitDealsTest {

    @Test
    public void blockPickedThenUnitHistory() {
        // As the price page's unit link opens it: the estate as cid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitActivity.class);
        // cid is the only extra put; the phase, block and room labels asserted below all come from
        // the screen's own loading.
        intent.putExtra("cid", "101");
        UnitActivity a = Robolectric.buildActivity(UnitActivity.class, intent).setup().get();
        View loading = a.findViewById(R.id.body_loading_layout);
        // The loading layout goes GONE only once the first fetch has been applied, so the
        // assertions below see filled views.
        waitFor(() -> loading.getVisibility() == View.GONE);

        assertEquals("第1期", ((Button) a.findViewById(R.id.btn1)).getText().toString());
        Button blockButton = a.findViewById(R.id.btn2);
        assertEquals("1座", blockButton.getText().toString());
        LinearLayout rooms = a.findViewById(R.id.ll_container);
        assertEquals("A", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        ListView floors = a.findViewById(R.id.scroll_list);
        assertEquals(3, floors.getAdapter().getCount());
        View top = floors.getAdapter().getView(0, null, floors);
        assertEquals("20樓", ((TextView) top.findViewById(R.id.item_title)).getText().toString());
        // Room index 0 is the A cell, matching the first child of the rooms row.
        assertEquals("965萬", price(top, 0));

        // Block 2 from the block popup: its 20th floor sold room B.
        blockButton.performClick();
        // The block button shows its choices in a PopupWindow, which the application shadow
        // records as the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView blocks = popup.getContentView().findViewById(R.id.lv);
        // Position 1 is the second block; the same loading layout hides again once its deals
        // arrive.
        blocks.performItemClick(blocks.getAdapter().getView(1, null, blocks), 1, 1);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("2座", blockButton.getText().toString());
        top = floors.getAdapter().getView(0, null, floors);
        // The A cell's price is visible but holds a dash, which differs from a hidden price that
        // price() reports as empty.
        assertEquals("-", price(top, 0));
        assertEquals("993萬", price(top, 1));

        // The tag root1 marks the room-index-1 cell, the B column whose price was 993萬.
        top.findViewWithTag("root1").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        waitFor(() -> detail.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);
        assertEquals("歷史成交記錄", ((TextView) detail.findViewById(R.id.tv_head_title)).getText().toString());
        ListView history = detail.findViewById(R.id.listview);
        // The adapter count includes footer views, so they are subtracted to count history rows
        // only.
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("海景花園  2座  20  B    775  620", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // 993萬 is 9,930,000; divided by the 775 build and 620 usable feet it gives 12,812.9 and
        // 16,016.1, which round to the per-foot figures asserted next.
        assertEquals("993萬", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // The per-foot prices of build and use area, each with its name.
        assertEquals("呎價：建築$12,813  實用$16,016", ((TextView) row.findViewById(R.id.tv_area)).getText().toString());
    }

    private static String price(View floorRow, int room) {
        TextView price = floorRow.findViewWithTag("root" + room).findViewById(R.id.tv_price);
        // A hidden price yields an empty string, so a cell with no deal is told apart from one
        // showing text.
        return price.getVisibility() == View.VISIBLE ? price.getText().toString() : "";
    }
}
