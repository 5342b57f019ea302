/*
 * Drives the child-account screens through Robolectric against StubServer: reaching them from the
 * mine tab, moving one rent listing to the bound child account, and binding mobiles. Each test
 * first logs in through StubServer.logIn, then builds activities and uses waitFor to poll until
 * asynchronous answers have reached the views. The quota helper reads the allocation figures
 * straight from StubServer with the token logIn returned. This lets a test compare what the screen
 * shows with what the server holds.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.kotlin.ui.account.view.ChildAccountActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agent's child accounts: binding mobiles and moving listing quota to one. The requests carry
 * no access token; the server stand-in knows the agent by the session cookie its login set.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildAccountTest {
    @Test
    public void anAgentWithChildAccountsReachesThemFromTheMineTab() {
        // Logs in before the activity exists, so every request the screen makes from its first
        // frame goes out under that session.
        StubServer.logIn("93456789", "pass1234");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_i_house).performClick();
        // the user centre's answer is kept, and read when the tab shows again
        waitFor(() -> main.findViewById(R.id.tv_top_up).isShown());
        // Switching to the home tab and back makes the mine tab show again, so ll_sale_id is
        // expected from the kept answer rather than from a fresh first load.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_i_house).performClick();
        waitFor(() -> main.findViewById(R.id.ll_sale_id).isShown());
        main.findViewById(R.id.ll_sale_id).performClick();
        // Robolectric records the started intent instead of launching it, so the check is on the
        // intent's component name.
        assertEquals(ChildAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Destroying the controller ends the activity's lifecycle so it does not outlive this
        // test.
        screen.destroy();
    }

    @Test
    public void quotaMovedToTheBoundChildAccount() throws Exception {
        String token = StubServer.logIn("93456789", "pass1234");
        // The rent quota before the move, read from StubServer; the move below must take exactly
        // one from it.
        int rentBefore = quota(token).getInt("rentSt");
        ChildAccountActivity a = Robolectric.buildActivity(ChildAccountActivity.class).setup().get();
        TextView mobile = a.findViewById(R.id.accountMobile);
        // Waiting for the agent's own mobile means the screen's load has answered; the next line
        // expects the child account 92345678 to be already selected by then.
        waitFor(() -> "93456789".contentEquals(mobile.getText()));
        assertEquals("92345678", ((TextView) a.findViewById(R.id.account_allocation_sub_mobile)).getText().toString());

        ((EditText) a.findViewById(R.id.account_allocation_rent_transfer)).setText("1");
        // Submitting a count of 1 opens a preview dialog rather than sending the move at once.
        a.findViewById(R.id.account_allocation_submit_view).performClick();
        // getLatestDialog is null until some dialog exists, so it is checked before isShowing is
        // asked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview repeats the count typed, 1, and states a 30-day use period.
        assertEquals("轉入租盤 1 個，使用租盤時間 30 天", ((TextView) preview.findViewById(R.id.dialog_allocation_rent)).getText().toString());
        // Only the confirm button sends the move.
        preview.findViewById(R.id.dialog_allocation_confirm).performClick();
        // The remaining field shows the count followed by the 個 suffix; with, say, 5 rent listings
        // before, it must read "4個".
        waitFor(() -> ((rentBefore - 1) + "個").contentEquals(((TextView) a.findViewById(R.id.account_allocation_rent_remain)).getText()));
        // The server's figure must fall by the same one, so the screen cannot pass by updating
        // only locally.
        assertEquals(rentBefore - 1, quota(token).getInt("rentSt"));
    }

    @Test
    public void aRegisteredMobileIsBoundAndAnUnknownOneFlagged() {
        String token = StubServer.logIn("93456789", "pass1234");
        ChildAccountActivity a = Robolectric.buildActivity(ChildAccountActivity.class).setup().get();
        // Opens the binding tab, whose rows list the mobiles already bound.
        a.findViewById(R.id.tvAccountBind).performClick();
        ViewGroup rows = a.findViewById(R.id.fragment_account_bind_container);
        waitFor(() -> rows.getChildCount() > 0);
        // bound is the row count after loading, so index bound is the first row the add button
        // appends.
        int bound = rows.getChildCount();

        a.findViewById(R.id.fragment_account_bind_add_layout).performClick();
        EditText unknown = (EditText) rows.getChildAt(bound).findViewById(R.id.item_account_bind_numberTv);
        // A fresh mobile from StubServer.newMobile, which no account uses, so the server should
        // not know it.
        unknown.setText(StubServer.newMobile());
        a.findViewById(R.id.fragment_account_bind_sure_tv).performClick();
        // The hint shows on that row only, flagging the number the server did not accept.
        waitFor(() -> rows.getChildAt(bound).findViewById(R.id.item_account_bind_item_hint).isShown());

        // Clearing the flagged row and adding again puts the next empty row back at index bound;
        // 91234567 is a registered mobile.
        rows.getChildAt(bound).findViewById(R.id.item_account_bind_clear_img).performClick();
        a.findViewById(R.id.fragment_account_bind_add_layout).performClick();
        ((EditText) rows.getChildAt(bound).findViewById(R.id.item_account_bind_numberTv)).setText("91234567");
        a.findViewById(R.id.fragment_account_bind_sure_tv).performClick();
        // Once bound, the list is loaded again and every row holds a bound mobile that can't be edited.
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.item_account_bind_numberTv).isEnabled()) return false;
            }
            return true;
        });
        // The server's bind list must now hold both the new child mobile and the one bound before,
        // 92345678.
        String list = StubServer.read("/Api/User/bindMobileList?access_token=" + token).toString();
        assertTrue(list, list.contains("91234567") && list.contains("92345678"));

        // the allocation tab offers the new child account at once
        a.findViewById(R.id.tvAllocation).performClick();
        a.findViewById(R.id.account_allocation_user_name_layout).performClick();
        waitFor(() -> {
            // The popup is the latest one Robolectric recorded for the application; the poll
            // repeats until its list has a row for 91234567.
            View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
            ListView users = popup.findViewById(R.id.popup_user_select_list);
            // getChildCount counts only the rows laid out in the ListView, so a match appears once
            // the list has drawn that row.
            for (int i = 0; i < users.getChildCount(); i++) {
                if ("91234567".contentEquals(((TextView) users.getChildAt(i).findViewById(R.id.item_user_select_mobile)).getText())) {
                    // Clicking inside the poll and returning true straight away means the row is
                    // clicked exactly once.
                    users.performItemClick(users.getChildAt(i), i, i);
                    return true;
                }
            }
            return false;
        });
        // Choosing the row puts its mobile in the sub mobile field, which is where a move would
        // go.
        assertEquals("91234567", ((TextView) a.findViewById(R.id.account_allocation_sub_mobile)).getText().toString());
    }

    /**
     * Reads allocationInfo with the token from logIn and gives the push_rem_data object, whose
     * rentSt is the rent quota left; a missing data or push_rem_data object makes getJSONObject
     * throw, which fails the calling test.
     */
    private static JSONObject quota(String token) throws Exception {
        return StubServer.read("/Api/User/allocationInfo?access_token=" + token).getJSONObject("data").getJSONObject("push_rem_data");
    }
}
