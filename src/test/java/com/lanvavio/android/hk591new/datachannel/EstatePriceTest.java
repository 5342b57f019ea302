/*
 * Walks the price pages of the estate data channel against the stub server. openPrice builds
 * PriceActivity from a type and an id extra and waits for its loading layout to hide. Each test
 * then taps through to SearchActivity, AreaActivity, HouseActivity or AvgActivity, building every
 * next screen from the intent Robolectric recorded. The search result is handed back with
 * receiveResult, which reloads the same PriceActivity, so views fetched before the reload stay
 * valid. The series helper reduces a chart to labels and entry counts, so a whole chart can be
 * compared as one string, and the share test fetches the shared link to check the page it names.
 */
package com.lanvavio.android.hk591new.datachannel;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.AreaActivity;
import com.lanvavio.android.hk591new.activity.datachannel.AvgActivity;
import com.lanvavio.android.hk591new.activity.datachannel.HouseActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.datachannel.SearchActivity;
import com.lanvavio.android.hk591new.activity.datachannel.widget.MyCombinedChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Estate prices (stubs/server must run): the price page for all of Hong Kong, an estate found with
 * the search page and picked there reloading the page for that estate, the estate's overview opened
 * from it with its listings; and the area averages, an area's row opening that area's prices.
 */
@RunWith(RobolectricTestRunner.class)
public class EstatePriceTest {

    @Test
    public void searchedEstateReplacesThePriceDataThenOverview() {
        PriceActivity price = openPrice("1", "1");
        // The loading layout is kept from the start so the wait after the search watches the same
        // view for the reload.
        View loading = price.findViewById(R.id.body_loading_layout);
        assertEquals("全港", text(price, R.id.tv_base_info_name_text));
        assertEquals("15,059", text(price, R.id.tv_base_info_use_price));
        assertEquals(View.VISIBLE, price.findViewById(R.id.ll_price_avg_container).getVisibility());
        MyCombinedChart chart = price.findViewById(R.id.chart);
        // Two line series, each with six monthly points.
        assertEquals("[成交量 6, 實用呎價 6]", series(chart));

        price.findViewById(R.id.et_search_keyword).performClick();
        // The search field starts SearchActivity for a result. The recorded intent is kept so the
        // result can be returned against it.
        ShadowActivity.IntentForResult open = shadowOf(price).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), open.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("海景");
        ListView results = search.findViewById(R.id.list_view);
        // The list carries footer views, so rows are counted without them; the wait ends once the
        // typed keyword has at least one result.
        waitFor(() -> results.getAdapter().getCount() - results.getFooterViewsCount() > 0);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("西環海景道8號", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        results.performItemClick(row, 0, 0);
        // Clicking the first row must finish the search with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not pass results between activities built separately, so the search's
        // result intent is delivered to the price page by hand.
        shadowOf(price).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // Once the loading layout is hidden again, the estate's data has replaced the
        // whole-territory data, and the assertions below read the estate's values.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("海景花園", text(price, R.id.tv_base_info_name_text));
        assertEquals("15,788", text(price, R.id.tv_base_info_use_price));
        // An estate shows its unit deals in place of the area averages.
        assertEquals(View.GONE, price.findViewById(R.id.ll_price_avg_container).getVisibility());
        assertEquals(View.VISIBLE, price.findViewById(R.id.ll_price_unit_container).getVisibility());
        // Its price chart beside the whole of Hong Kong's.
        assertEquals("[成交量 6, 實用呎價 6, 全港實用呎價 6]", series(chart));

        // The area entry opens the estate's overview in AreaActivity, built from the recorded
        // intent.
        price.findViewById(R.id.ll_price_area).performClick();
        Intent area = shadowOf(price).getNextStartedActivity();
        assertEquals(AreaActivity.class.getName(), area.getComponent().getClassName());
        AreaActivity overview = Robolectric.buildActivity(AreaActivity.class, area).setup().get();
        View areaLoading = overview.findViewById(R.id.body_loading_layout);
        waitFor(() -> areaLoading.getVisibility() == View.GONE);
        assertEquals("海景花園", text(overview, R.id.tv_title));
        assertEquals("1套", text(overview, R.id.tv_sale_num));
        assertEquals("2座", text(overview, R.id.tv_blocks));

        // The sale tab of its listings, then all of them.
        ((ViewGroup) overview.findViewById(R.id.ll_price_top_head)).getChildAt(2).performClick();
        // The list is read right after the tab tap with no wait, so the sale listings must already
        // have loaded together with the overview.
        ListView listings = overview.findViewById(R.id.lv_2);
        assertEquals("西環海景三房出售", title(listings.getAdapter().getView(0, null, listings)));
        overview.findViewById(R.id.tv_more_house).performClick();
        Intent more = shadowOf(overview).getNextStartedActivity();
        assertEquals(HouseActivity.class.getName(), more.getComponent().getClassName());
        HouseActivity houses = Robolectric.buildActivity(HouseActivity.class, more).setup().get();
        ListView all = houses.findViewById(R.id.listview);
        // The adapter may still be null until the data arrives, so the wait checks for null before
        // counting rows without the footers.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() - all.getFooterViewsCount() > 0);
        // Exactly one listing, with footers left out of the count.
        assertEquals(1, all.getAdapter().getCount() - all.getFooterViewsCount());
        assertEquals("西環海景三房出售", title(all.getAdapter().getView(0, null, all)));
    }

    @Test
    public void areaAveragesOpenTheAreasPrices() {
        PriceActivity price = openPrice("1", "1");

        // The area averages entry opens AvgActivity.
        price.findViewById(R.id.ll_price_avg).performClick();
        Intent open = shadowOf(price).getNextStartedActivity();
        assertEquals(AvgActivity.class.getName(), open.getComponent().getClassName());
        AvgActivity avg = Robolectric.buildActivity(AvgActivity.class, open).setup().get();
        ListView areas = avg.findViewById(R.id.listview);
        waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() - areas.getFooterViewsCount() > 0);
        assertEquals("全港各區吋價", text(avg, R.id.tv_head_title));
        assertEquals(3, areas.getAdapter().getCount() - areas.getFooterViewsCount());
        // Row 1 is 九龍's row; clicking it with position and id 1 opens that area's PriceActivity.
        View kowloon = areas.getAdapter().getView(1, null, areas);
        assertEquals("九龍", ((TextView) kowloon.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("12878", ((TextView) kowloon.findViewById(R.id.tv_price)).getText().toString());
        areas.performItemClick(kowloon, 1, 1);
        Intent next = shadowOf(avg).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), next.getComponent().getClassName());
        PriceActivity area = Robolectric.buildActivity(PriceActivity.class, next).setup().get();
        View areaLoading = area.findViewById(R.id.body_loading_layout);
        waitFor(() -> areaLoading.getVisibility() == View.GONE);
        assertEquals("九龍", text(area, R.id.tv_base_info_name_text));
        // The page shows the same average as the list row, grouped with a thousands comma: 12878
        // becomes 12,878.
        assertEquals("12,878", text(area, R.id.tv_base_info_use_price));
    }

    @Test
    public void anEstatesShareLinksToItsDealDataPage() throws Exception {
        PriceActivity price = openPrice("4", "101");
        price.findViewById(R.id.ib_share).performClick();
        // Sharing starts a chooser; the share text sits in the Intent wrapped as EXTRA_INTENT.
        Intent chooser = shadowOf(price).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("https://"), text.indexOf(" "));
        // The link is fetched for real and the page's HTML is checked for the estate's title,
        // price and one deal line. The whole page is the assertion message if a check fails.
        try (InputStream in = new URL(link).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>海景花園成交行情</title>") && page.contains("實用呎價 $15,788"));
            assertTrue(page, page.contains("<li>2024-06-11 海景花園1座3樓A室 540呎 866萬"));
        }
    }

    /** The price page of a place (type and id as the screens pass them), once loaded. */
    private static PriceActivity openPrice(String type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class);
        // type and id both go in as string extras.
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        PriceActivity price = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
        View loading = price.findViewById(R.id.body_loading_layout);
        // Returns only after the first load, so callers can read the base info at once.
        waitFor(() -> loading.getVisibility() == View.GONE);
        return price;
    }

    /** The chart's series, each with its number of months. */
    private static String series(MyCombinedChart chart) {
        List<String> out = new ArrayList<>();
        for (ILineDataSet set : chart.getData().getLineData().getDataSets()) {
            // Every line set is cast to LineDataSet, and its entries are the monthly points. A
            // chart with two six-month series gives [成交量 6, 實用呎價 6].
            out.add(set.getLabel() + " " + ((LineDataSet) set).getEntries().size());
        }
        return out.toString();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
