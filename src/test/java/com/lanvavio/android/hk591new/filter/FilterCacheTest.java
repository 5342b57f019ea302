/*
 * Reads the filter options that FilterCache holds for rent ("1") and sale ("2"). It checks that
 * each filter key maps option values to their display titles.
 */
package com.lanvavio.android.hk591new.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// Only the raw filter data is read here, so a plain Application is enough.
@Config(application = Application.class)
public class FilterCacheTest {

    @Test
    public void rentAndSaleFiltersMapEachValueToItsTitle() {
        // Options are looked up first by filter name, then by option value. The same value "1"
        // under price gives a different title for rent and for sale.
        FilterCache cache = FilterCache.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Map<String, String>> rent = cache.getFilterValues("1");
        Map<String, Map<String, String>> sale = cache.getFilterValues("2");

        assertEquals("$10,000以下", rent.get("price").get("1"));
        assertEquals("300萬以下", sale.get("price").get("1"));
        // The custom range ("99") is chosen in a dialog, not listed as an option.
        assertNull(rent.get("price").get("99"));
    }
}
