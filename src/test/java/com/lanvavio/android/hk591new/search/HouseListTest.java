package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.search.Screens.next;
import static com.lanvavio.android.hk591new.search.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HousingActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rent list as the home page's "more" opens it: the first page of the stand-in's rent
 * listings, the next page when the user scrolls to the end, and a row's tap opening its detail;
 * the housing list sorted by price.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

    @Test
    public void homeRentMoreListsPagesAndOpensTheDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_house_rent_more).performClick();
        Intent open = next(main);
        assertEquals(HouseListActivity.class.getName(), open.getComponent().getClassName());

        HouseListActivity list = Robolectric.buildActivity(HouseListActivity.class, open).setup().get();
        PullToRefreshListView listView = list.findViewById(R.id.house_list);
        waitFor("the first page", () -> rows(listView) != null && rows(listView).getCount() > 0);
        HouseListAdapter rows = rows(listView);
        // The stand-in holds 25 open rent listings, 20 a page.
        assertEquals(20, rows.getCount());
        for (Object item : rows.getItems()) {
            assertTrue(((House) item).getHouseCode().startsWith("R"));
        }

        listView.onScroll(listView, 15, 6, 22);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the second page", () -> rows(listView).getCount() == 25);

        ListAdapter shown = listView.getAdapter();
        View row = shown.getView(1, null, listView);
        House first = (House) rows.getItems().get(0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        listView.performItemClick(row, 1, shown.getItemId(1));
        Intent detail = next(list);
        assertTrue(detail.getComponent().getClassName().contains("HouseDetail"));
        assertEquals(first.getHouseCode(), ((House) detail.getSerializableExtra("house")).getHouseCode());
    }

    @Test
    public void housingListSortsByPriceAndOpensTheDetail() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class).putExtra("channelId", "1");
        HousingActivity housing = Robolectric.buildActivity(HousingActivity.class, open).setup().get();
        PullToRefreshListView listView = housing.findViewById(R.id.house_list);
        waitFor("the housing list", () -> rows(listView) != null && rows(listView).getCount() > 0);
        String newest = ((House) rows(listView).getItems().get(0)).getHouseCode();

        housing.findViewById(R.id.order_price_btn).performClick();
        waitFor("the list by price", () -> !rows(listView).getItems().isEmpty()
                && !((House) rows(listView).getItems().get(0)).getHouseCode().equals(newest));
        double last = -1;
        for (Object item : rows(listView).getItems()) {
            double price = Double.parseDouble(((House) item).getPrice().replaceAll("[^0-9.]", ""));
            assertTrue("cheapest first", price >= last);
            last = price;
        }

        ListAdapter shown = listView.getAdapter();
        View row = shown.getView(1, null, listView);
        House first = (House) rows(listView).getItems().get(0);
        listView.performItemClick(row, 1, shown.getItemId(1));
        Intent detail = next(housing);
        assertTrue(detail.getComponent().getClassName().contains("HouseDetail"));
        assertEquals(first.getHouseCode(), ((House) detail.getSerializableExtra("house")).getHouseCode());
    }

    private static HouseListAdapter rows(PullToRefreshListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof HouseListAdapter ? (HouseListAdapter) adapter : null;
    }
}
