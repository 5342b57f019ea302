/*
 * Robolectric tests that drive the new-homes screens: each builds its activity, waits with
 * Screens.waitFor until a known row shows, then acts on views either with performClick or with a
 * synthetic finger touch sent from a root view. A dispatched touch only lands on a view that has a
 * size and a position, so popup panels and dialogs are first passed through laidOut at a
 * 1080-pixel width. popup taps a filter tab, runs the main looper so the popup window exists, then
 * returns its laid-out content. Each test waits for a row to show before filtering, so that row's
 * later disappearance shows the filter and not a slow first load.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.activity.newhouse.BrowserActivity;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.activity.newhouse.WebActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailSaleListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailSummaryActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens the new homes lead to, touched where a finger would touch them on a phone screen
 * (stubs/server must run): the unit's page and its tabs, the units page's area and price popups,
 * a home's 查看更多資料 and 查看全部單位, the custom price dialog, the status list's back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHousePagesTest {

    @Test
    public void unitPageShowsItsTabsAndSwitchesBetweenThem() {
        // Tapping a unit's name opens a BrowserActivity; the web view's last loaded URL and the
        // toolbar title tie it to unit 501.
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.tap(units, "A座18樓B室");
        BrowserActivity page = Screens.next(units, BrowserActivity.class);
        WebView web = page.findViewById(R.id.wv_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/newhouse/unit?id=501"));
        assertEquals("A座18樓B室", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        // The two tabs swap the loaded page between detail and unit for the same id and move the
        // underline; touch, unlike performClick, also fails if the tab is hidden or has no size.
        touch(page, page.findViewById(R.id.tv_main));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/newhouse/detail?id=501"));
        assertTrue(page.findViewById(R.id.tv_main_line).isShown());
        assertFalse(page.findViewById(R.id.tv_unit_line).isShown());
        touch(page, page.findViewById(R.id.tv_unit));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/newhouse/unit?id=501"));
        assertTrue(page.findViewById(R.id.tv_unit_line).isShown());
    }

    @Test
    public void areaPopupNarrowsTheUnits() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.waitFor(() -> Screens.text(units, "維港匯") != null, units);
        View panel = popup(units, R.id.ll_search_one);
        // The region column fills asynchronously, so laidOut runs inside the poll and the panel is
        // measured again as its rows arrive.
        Screens.waitFor(() -> Screens.find(laidOut(panel), "新界") != null);
        Screens.find(panel, "新界").performClick();
        // Districts appear only after a region is picked, so the panel is laid out again before
        // the district is looked up.
        Screens.find(laidOut(panel), "沙田/火炭").performClick();
        touch(panel, panel.findViewById(R.id.btn_new_house_area_sure));
        Screens.waitFor(() -> Screens.text(units, "維港匯") == null, units);
        assertNotNull(Screens.text(units, "沙田峰景"));
    }

    @Test
    public void pricePopupNarrowsTheUnits() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.waitFor(() -> Screens.text(units, "A座18樓B室") != null, units);
        View panel = popup(units, R.id.ll_search_two);
        // The total-price tab inside the panel switches it to the price ranges chosen from below.
        touch(panel, panel.findViewById(R.id.tv_new_house_total_price));
        Screens.find(laidOut(panel), "500-1000萬元").performClick();
        Screens.waitFor(() -> Screens.text(units, "A座18樓B室") == null, units);
        assertNotNull(Screens.text(units, "A座12樓A室"));
    }

    @Test
    public void moreInformationShowsTheContactsAndClosesOnlyFromItsClose() {
        // openDetail from NewHouseDetailTest opens the detail page for listing 501.
        NewHouseDetailActivity detail = NewHouseDetailTest.openDetail("501");
        detail.findViewById(R.id.summary_more_text).performClick();
        NewHouseDetailSummaryActivity summary = Screens.next(detail, NewHouseDetailSummaryActivity.class);
        // Touching the body text and the sales office's name must leave the page open; only the
        // close view finishes it.
        touch(summary, Screens.text(summary, "單位總數"));
        touch(summary, Screens.text(summary, "維港匯售樓處"));
        assertFalse(summary.isFinishing());
        touch(summary, summary.findViewById(R.id.new_house_summary_close));
        assertTrue(summary.isFinishing());
    }

    @Test
    public void saleListTogglesFilterByATapOnTheirWords() {
        NewHouseDetailActivity detail = NewHouseDetailTest.openDetail("501");
        detail.findViewById(R.id.sale_list_more_text).performClick();
        NewHouseDetailSaleListActivity sales = Screens.next(detail, NewHouseDetailSaleListActivity.class);
        Screens.waitFor(() -> Screens.text(sales, "980萬") != null, sales);
        // Touching the word beside the check toggles the availability filter: the first touch
        // hides the 980萬 row and the check, the second brings the row back.
        touch(sales, sales.findViewById(R.id.avail_text));
        Screens.waitFor(() -> Screens.text(sales, "980萬") == null, sales);
        assertFalse(sales.findViewById(R.id.avail_check).isShown());
        touch(sales, sales.findViewById(R.id.avail_text));
        Screens.waitFor(() -> Screens.text(sales, "980萬") != null, sales);
    }

    @Test
    public void customPriceDialogNarrowsTheUnitsToTheTypedRange() {
        HouseListUnitActivity units = Robolectric.buildActivity(HouseListUnitActivity.class).setup().get();
        Screens.waitFor(() -> Screens.text(units, "A座18樓B室") != null, units);
        View panel = popup(units, R.id.ll_search_two);
        touch(panel, panel.findViewById(R.id.ll_custom_price));
        // The custom-price option opens a dialog rather than a popup; its decor view is laid out
        // so its fields have positions for the geometry check.
        View dialog = laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Each bound is hinted and has its unit beside it; 確定 shows its word.
        EditText min = dialog.findViewById(R.id.et_custom_price_left);
        View minUnit = dialog.findViewById(R.id.et_custom_unit_left);
        assertEquals("最低", min.getHint().toString());
        // The unit label starts at or right of the field's right edge and overlaps it vertically,
        // so it sits beside the field on the same line.
        assertTrue(minUnit.getLeft() >= min.getRight() && minUnit.getTop() < min.getBottom());
        // The typed bounds must keep A座12樓A室 and drop A座18樓B室, as the waits below check.
        min.setText("18000");
        ((EditText) dialog.findViewById(R.id.et_custom_price_right)).setText("19000");
        touch(dialog, Screens.find(dialog, "確定"));
        Screens.waitFor(() -> Screens.text(units, "A座18樓B室") == null, units);
        assertNotNull(Screens.text(units, "A座12樓A室"));
    }

    @Test
    public void saleListRowsTakeTheirUnitsSaleStatusColour() {
        // 港島天璽 (503) isn't on sale yet: its units are reserved, blue on pale blue.
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", "503")).setup().get();
        // Waits until 查看全部單位 shows, so the sale-list entry is loaded before it is clicked.
        Screens.waitFor(() -> Screens.text(detail, "查看全部單位") != null, detail);
        detail.findViewById(R.id.sale_list_more_text).performClick();
        NewHouseDetailSaleListActivity sales = Screens.next(detail, NewHouseDetailSaleListActivity.class);
        Screens.waitFor(() -> Screens.text(sales, "2600萬") != null, sales);
        // The recycler view's first child is its first row; the floor text is looked up inside
        // that row.
        View floor = ((ViewGroup) sales.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.floor_text);
        assertEquals("20樓", ((TextView) floor).getText().toString());
        // The floor text's parent must be the row container, so the colour checked belongs to the
        // row itself and not to one of its children.
        View row = (View) floor.getParent();
        assertEquals(R.id.container, row.getId());
        assertTrue(row.getHeight() > 0);
        // Reserved units get the pale blue #F4F8FF as a plain colour background.
        assertEquals(Color.parseColor("#F4F8FF"), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void labelListsBackLeavesOnATouchOnItsWord() {
        NewHouseListLabelActivity label = Robolectric.buildActivity(NewHouseListLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHouseListLabelActivity.class).putExtra("position", 1)).setup().get();
        // Touch.word touches the screen where the word 返回 is drawn.
        Touch.word(label, "返回");
        assertTrue(label.isFinishing());
    }

    @Test
    public void unitWebPagesPhoneLinkOpensTheDialer() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("title", "單位詳情")
                        .putExtra("url", "https://www.homes.example/sale-detail-8.html")).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The web view client is asked directly about a tel: link; true means the page handles it
        // itself, and the next started intent must carry the same tel: URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:23456789"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertNotNull("the phone link opened nothing", dial);
        assertEquals("tel:23456789", dial.getDataString());
    }

    /** Taps a filter tab; its popup's panel, laid out as it drops under the tab on a phone screen. */
    private static View popup(Activity activity, int tab) {
        Touch.tap(activity, tab);
        // Idling the main looper runs the posted work, so the popup has been shown before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return laidOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * Measures the view at exactly 1080 pixels wide and at most 1700 tall, then lays it out at the
     * origin so its children get sizes and positions without a window; returns the same view so
     * calls can be chained.
     */
    private static View laidOut(View panel) {
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1700, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        return panel;
    }

    private static void touch(Activity activity, View target) {
        // Sends the touch through the activity's root layout as given by Touch.layout.
        touch(Touch.layout(activity), target);
    }

    /** A finger's tap at the middle of the target: it reaches whatever shows there. */
    private static void touch(View root, View target) {
        // Fails first if the target is hidden or has no size, since a touch at its middle would
        // then reach something else.
        assertTrue(target.isShown() && target.getWidth() > 0 && target.getHeight() > 0);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // The point is the target's window position minus the root's, plus half the target's size:
        // a 200 by 80 target at (100, 300) under a root at (0, 50) is touched at (200, 290).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share a down time and the up comes 50 ms later, well under the long-press
        // timeout, so the pair reads as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs any click handling the view posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
