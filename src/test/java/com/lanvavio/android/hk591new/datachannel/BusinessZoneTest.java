package com.lanvavio.android.hk591new.datachannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.business.BusinessActivity;
import com.lanvavio.android.hk591new.ui.business.FilterKeywordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The business zone (stubs/server must run): the estates open for business with their lines, and
 * a keyword typed on the keyword screen narrowing them, the keyword kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessZoneTest {

    @Test
    public void estatesThenKeywordSearch() {
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        BusinessActivity a = controller.get();
        RecyclerView list = a.findViewById(R.id.zoneListView);
        Looping.waitFor(() -> list.getAdapter().getItemCount() == 4);
        View first = row(list, 0);
        assertEquals("香港島-海景花園", text(first, R.id.text_item_title));
        assertEquals("總商機 2", text(first, R.id.text_item_detail_1));
        assertEquals("出價 $300起", text(first, R.id.text_item_detail_2));
        assertEquals("2人參與", text(first, R.id.text_item_detail_3));

        a.findViewById(R.id.searchEdit).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterKeywordActivity.class.getName(), open.getComponent().getClassName());
        FilterKeywordActivity search = Robolectric.buildActivity(FilterKeywordActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.txt_input_keyword)).setText("沙田");
        Button go = search.findViewById(R.id.btn_top_action);
        assertEquals("搜尋", go.getText().toString());
        go.performClick();

        // BusinessActivity is single-task: the keyword comes back to the open screen.
        Intent back = shadowOf(search).getNextStartedActivity();
        controller.newIntent(back);
        Looping.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("新界-沙田第一城", text(row(list, 0), R.id.text_item_title));
        assertEquals("沙田", ((EditText) a.findViewById(R.id.searchEdit)).getText().toString());

        FilterKeywordActivity again = Robolectric.buildActivity(FilterKeywordActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_history_empty).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_clear_history).getVisibility());
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
