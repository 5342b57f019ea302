/*
 * Drives the valuation flow across three screens against a running backend. The estate comes back
 * from the search screen as an activity result, which the test hands to the calculator itself.
 * Block, floor and unit are then picked on wheel dialogs, and the test waits out the progress
 * dialog that follows each pick before making the next one. Calculate starts the valuation screen,
 * which is built from the captured intent, and a vote there is checked through toasts and a label
 * colour.
 */
package com.lanvavio.android.hk591new.datachannel;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.CalculateActivity;
import com.lanvavio.android.hk591new.activity.datachannel.EvaluateActivity;
import com.lanvavio.android.hk591new.activity.datachannel.Search2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/**
 * Property valuation (stubs/server must run): the estate found on the search page, block, floor
 * and unit picked on the wheels (the usable area filled from the unit), the valuation page that
 * calculate opens showing the estimate, and a vote on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ValuationTest {

    @Test
    public void estateBlockFloorUnitGiveAValuation() {
        // As the home page's 物業估值 entry opens it.
        CalculateActivity calc = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        calc.findViewById(R.id.rl_area_con).performClick();
        // The estate row starts the search screen for a result, so the request is read back to
        // build that screen.
        ShadowActivity.IntentForResult open = shadowOf(calc).getNextStartedActivityForResult();
        assertEquals(Search2Activity.class.getName(), open.intent.getComponent().getClassName());
        Search2Activity search = Robolectric.buildActivity(Search2Activity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("海景");
        ListView results = search.findViewById(R.id.list_view);
        // Results arrive asynchronously after the keyword is set; footers are excluded so only
        // real rows count.
        waitFor(() -> results.getAdapter().getCount() - results.getFooterViewsCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Robolectric does not route results between separately built activities, so the search
        // screen's result intent is delivered to the calculator here.
        shadowOf(calc).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("海景花園", text(calc, R.id.tv_area_con));
        // Choosing an estate loads its blocks behind a progress dialog, which must close before
        // the block row is picked.
        waitForProgress();

        // Phase 1, block 2.
        pick(calc, R.id.rl_building_con, 0, 1);
        assertEquals("第1期2座", text(calc, R.id.tv_building_con));
        waitForProgress();
        // Floors use only the first wheel, and item 0 there is the 20th floor.
        pick(calc, R.id.rl_floor_con, 0, -1);
        assertEquals("20", text(calc, R.id.tv_floor_con));
        // Room B of the 20th floor: its usable area comes from its deal; the build area is typed.
        pick(calc, R.id.rl_unit_con, 1, -1);
        assertEquals("B", text(calc, R.id.tv_unit_con));
        assertEquals("620", text(calc, R.id.et_use_area));
        ((EditText) calc.findViewById(R.id.et_build_area)).setText("775");

        calc.findViewById(R.id.btn_calc).performClick();
        waitForProgress();
        // The progress wait comes first so the started intent is there to read.
        Intent next = shadowOf(calc).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        EvaluateActivity result = Robolectric.buildActivity(EvaluateActivity.class, next).setup().get();
        View loading = result.findViewById(R.id.body_loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("海景花園", text(result, R.id.tv_name));
        assertEquals("第1期2座 620呎", text(result, R.id.tv_info).trim());
        // 620 呎 at the estate's usable price of $15,788 a 呎.
        assertEquals("979萬", text(result, R.id.tv_use_price));
        // tv_build_price holds the usable per-foot label here, not a build price.
        assertEquals("實用呎價 $15788", text(result, R.id.tv_build_price));

        // A vote that the estimate is right is taken once.
        result.findViewById(R.id.ll_vote_yes).performClick();
        waitForProgress();
        assertEquals("投票成功！", ShadowToast.getTextOfLatestToast());
        // After an accepted vote the yes label takes this ARGB colour.
        assertEquals(0xffff8000, ((TextView) result.findViewById(R.id.tv_vote_yes)).getCurrentTextColor());
        result.findViewById(R.id.ll_vote_no).performClick();
        // A second vote, even the opposite one, is refused with a toast.
        assertEquals("您已經投過票啦～", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row, turns the wheels to the given items (-1: the second wheel isn't shown) and confirms. */
    private static void pick(Activity a, int row, int first, int second) {
        // Tapping the row opens an AlertDialog holding the wheels, which is then taken as the
        // latest dialog.
        a.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.c1)).setCurrentItem(first);
        // Rows with a single wheel pass -1, so c2 is never touched for them.
        if (second >= 0) ((WheelView) dialog.findViewById(R.id.c2)).setCurrentItem(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets its positive handler finish before the caller reads
        // the row's text.
        waitFor(() -> !dialog.isShowing());
    }

    private static void waitForProgress() {
        // Whatever dialog is latest when this runs is the one waited on, so call it only after the
        // action that shows the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
