/*
 * Exercises LoansCalculateActivity with the stub server. The money extra seeds the price, the
 * ratio picker dialog or an amount typed into it sets the loan, calc fills the detail rows, and
 * sale listings near the price load into lv_2. Pickers are read through ShadowDialog's latest
 * dialog, so each test opens one picker at a time and reads it before opening the next. The shown
 * helper measures and lays out a dialog so its ListView has real child rows.
 */
package com.lanvavio.android.hk591new.datachannel;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The loan calculator (stubs/server must run): a price typed, a loan ratio picked in the picker,
 * calculate shows the down payment, loan, monthly payment and stamp duty, and sale listings at
 * about that price; a loan amount typed in the picker sets the ratio, one above the price is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {

    @Test
    public void priceAndRatioGiveRepaymentsAndSamePriceListings() {
        // As the home page's 按揭/稅費 entry opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoansCalculateActivity.class);
        // The money extra is 100, but the price field is then set to 500, and the ratio line
        // follows the typed price: 70% of 500 is 350.
        intent.putExtra("money", 100);
        LoansCalculateActivity a = Robolectric.buildActivity(LoansCalculateActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_building_price)).setText("500");
        TextView ratio = a.findViewById(R.id.tv_mortgage_ratio);
        assertEquals("70% (350萬)", ratio.getText().toString());

        a.findViewById(R.id.rl_mortgage_ratio).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
        // Ten ratio options; the row at index 5 is the 60% one.
        assertEquals(10, options.getAdapter().getCount());
        View sixty = options.getAdapter().getView(5, null, options);
        sixty.findViewById(R.id.rl_dialog_loans).performClick();
        // Picking a row closes the dialog and rewrites the ratio line, since 60% of 500 is 300.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("60% (300萬)", ratio.getText().toString());

        a.findViewById(R.id.btn_calc).performClick();
        LinearLayout mortgage = a.findViewById(R.id.ll_contains_mortgage_detail);
        // Row 0 holds the down payment, 500 − 300 = 200萬, and row 1 holds the loan of 300萬; row 2
        // is not checked.
        assertEquals("200萬元", value(mortgage, 0));
        assertEquals("300萬元", value(mortgage, 1));
        // 3,000,000 over 240 months at 2.15%: about 15,390 a month (float arithmetic).
        assertEquals("15390元", value(mortgage, 3));
        LinearLayout other = a.findViewById(R.id.ll_contains_other_detail);
        // Row 0 of the other costs reads 150000元, which is 3% of 5,000,000.
        assertEquals("150000元", value(other, 0));

        // Sale listings within a fifth of 500萬, the four closest, 494萬 first.
        View houses = a.findViewById(R.id.ll_house);
        // The listings come from the server after calc, so the test waits for their section to
        // become visible.
        waitFor(() -> houses.getVisibility() == View.VISIBLE);
        ListView list = a.findViewById(R.id.lv_2);
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("油尖旺2房1廳出售單位3", ((TextView) first.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void loanAmountTypedInThePickerSetsTheRatio() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoansCalculateActivity.class);
        intent.putExtra("money", 500);
        LoansCalculateActivity a = Robolectric.buildActivity(LoansCalculateActivity.class, intent).setup().get();
        TextView ratio = a.findViewById(R.id.tv_mortgage_ratio);

        a.findViewById(R.id.rl_mortgage_ratio).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText amount = picker.findViewById(R.id.et_mortgage_money);
        // The picker's amount field starts at the current loan, 70% of 500 = 350.
        assertEquals("350", amount.getText().toString());
        // More than the price is refused, the picker stays open.
        amount.setText("600");
        // The icon button applies the typed amount.
        picker.findViewById(R.id.btn_mortgage_money_icon).performClick();
        assertTrue(picker.isShowing());
        assertEquals("70% (350萬)", ratio.getText().toString());
        // 400萬 of 500萬 is an 80% loan.
        amount.setText("400");
        picker.findViewById(R.id.btn_mortgage_money_icon).performClick();
        assertFalse(picker.isShowing());
        assertEquals("80% (400萬)", ratio.getText().toString());
    }

    @Test
    public void secondPickerOpensAfterTheFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoansCalculateActivity.class);
        intent.putExtra("money", 500);
        LoansCalculateActivity a = Robolectric.buildActivity(LoansCalculateActivity.class, intent).setup().get();
        a.findViewById(R.id.rl_mortgage_ratio).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView ratios = shown(picker);
        // getChildAt needs laid-out children, which exist only after shown; child 1 gives 80%,
        // which is 400萬 of 500萬.
        ratios.getChildAt(1).findViewById(R.id.rl_dialog_loans).performClick();
        assertEquals("80% (400萬)", ((TextView) a.findViewById(R.id.tv_mortgage_ratio)).getText().toString());

        // The refund periods reuse the rows the ratios laid out.
        a.findViewById(R.id.rl_mortgage_refund).performClick();
        // Opening the second picker replaces the latest dialog, and its title and rows come from
        // that same dialog.
        ListView years = shown(ShadowDialog.getLatestDialog());
        assertEquals("按揭還款期", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        String period = ((TextView) years.getChildAt(0).findViewById(R.id.tv_value)).getText().toString();
        // Only the period's shape is checked: years, then the count of monthly instalments, as in
        // 20年 (240期).
        assertTrue(period, period.matches("\\d+年 \\(\\d+期\\)"));
    }

    /** The picker's list laid out as the phone shows it. */
    private static ListView shown(Dialog picker) {
        View root = picker.getWindow().getDecorView();
        // A window exactly 1080 wide and at most 1920 tall is phone-sized; layout then places the
        // ListView's children, so getChildAt returns rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return picker.findViewById(R.id.dialog_listView);
    }

    private static String value(LinearLayout rows, int index) {
        // Each detail row holds a tv_detail_value, and index counts rows in the container's child
        // order.
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tv_detail_value)).getText().toString();
    }
}
