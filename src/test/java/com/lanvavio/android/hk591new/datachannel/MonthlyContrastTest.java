/*
 * Builds the monthly comparison screen straight from an intent and checks what its views render.
 * The explanation line echoes the amount and rate passed in. The list adapter's rows are read one
 * at a time through getView, so the header labels and one computed monthly payment can be compared
 * against figures worked by hand.
 */
package com.lanvavio.android.hk591new.datachannel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.houseloan.MMContrastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The loan calculator's monthly comparison: opened with the values its link hands on (100萬 at
 * 2.15%), the table has the header row and one row per loan ratio, each giving the monthly payment
 * per term.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyContrastTest {

    @Test
    public void tableShowsMonthlyPaymentsPerRatioAndTerm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMContrastActivity.class);
        intent.putExtra("money", 100);
        intent.putExtra("mortgage_ratio", 70);
        intent.putExtra("mortgage_refund", 240);
        // The rate travels under mortgage_year as a float; the explanation text asserted below
        // shows it as 2.15%.
        intent.putExtra("mortgage_year", 2.15f);
        // setup() runs create, start and resume, so the table is filled before any view is read.
        MMContrastActivity activity = Robolectric.buildActivity(MMContrastActivity.class, intent).setup().get();

        assertEquals("*以下數據以樓盤價值100萬元，按揭年息2.15%為例計算。",
                ((TextView) activity.findViewById(R.id.tv_mmcontrast_explain)).getText().toString());
        ListView list = activity.findViewById(R.id.mmcontrast_listView);
        // One header row plus ten ratio rows: row 7 is 70% and row 10 is 95%.
        assertEquals(11, list.getAdapter().getCount());

        View header = list.getAdapter().getView(0, null, list);
        assertEquals("比例/期數", ((TextView) header.findViewById(R.id.tv_ratio)).getText().toString());
        assertEquals("20年", ((TextView) header.findViewById(R.id.tv_text3)).getText().toString());

        // 70% of 100萬 over 20 years at 2.15%: 700000 * r / (1 - (1 + r)^-240), about 3591 a month.
        View seventy = list.getAdapter().getView(7, null, list);
        assertEquals("70%", ((TextView) seventy.findViewById(R.id.tv_ratio)).getText().toString());
        int payment = Integer.parseInt(((TextView) seventy.findViewById(R.id.tv_text3)).getText().toString());
        // The int arguments widen to the double overload with a delta of 2, so any payment from
        // 3589 to 3593 passes and small rounding differences do not fail the test.
        assertEquals(3591, payment, 2);
        // The last row lends 95%, not 100%.
        View last = list.getAdapter().getView(10, null, list);
        assertEquals("95%", ((TextView) last.findViewById(R.id.tv_ratio)).getText().toString());
    }
}
