package com.lanvavio.android.hk591new.datachannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.AreaActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.datachannel.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Estate prices (stubs/server must run): the price page for all of Hong Kong, an estate found with
 * the search page and picked there reloading the page for that estate, and the estate's overview
 * opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class EstatePriceTest {

    @Test
    public void searchedEstateReplacesThePriceDataThenOverview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("id", "1");
        PriceActivity price = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
        View loading = price.findViewById(R.id.body_loading_layout);
        Looping.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("全港", text(price, R.id.tv_base_info_name_text));
        assertEquals("15,059", text(price, R.id.tv_base_info_use_price));
        assertEquals(View.VISIBLE, price.findViewById(R.id.ll_price_avg_container).getVisibility());

        price.findViewById(R.id.et_search_keyword).performClick();
        ShadowActivity.IntentForResult open = shadowOf(price).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), open.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("海景");
        ListView results = search.findViewById(R.id.list_view);
        Looping.waitFor(() -> results.getAdapter().getCount() - results.getFooterViewsCount() > 0);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("西環海景道8號", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        results.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(price).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        Looping.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("海景花園", text(price, R.id.tv_base_info_name_text));
        assertEquals("15,788", text(price, R.id.tv_base_info_use_price));
        // An estate shows its unit deals in place of the area averages.
        assertEquals(View.GONE, price.findViewById(R.id.ll_price_avg_container).getVisibility());
        assertEquals(View.VISIBLE, price.findViewById(R.id.ll_price_unit_container).getVisibility());

        price.findViewById(R.id.ll_price_area).performClick();
        Intent area = shadowOf(price).getNextStartedActivity();
        assertEquals(AreaActivity.class.getName(), area.getComponent().getClassName());
        AreaActivity overview = Robolectric.buildActivity(AreaActivity.class, area).setup().get();
        View areaLoading = overview.findViewById(R.id.body_loading_layout);
        Looping.waitFor(() -> areaLoading.getVisibility() == View.GONE);
        assertEquals("海景花園", text(overview, R.id.tv_title));
        assertEquals("1套", text(overview, R.id.tv_sale_num));
        assertEquals("2座", text(overview, R.id.tv_blocks));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
