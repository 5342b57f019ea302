/*
 * Drives the subscription screens end to end. The edit screen opens a picker for a result, the
 * test hands the picker's result back by hand, and saving leads to the list of matching houses.
 * The helpers choose and chooseRegion make one pick each, and always pause the edit screen before
 * delivering the result and resume it afterwards. The tests also check the is_has_subscription
 * preference flag, the reuse of the single list screen after an edit, and which area choices end
 * up saved.
 */
package com.lanvavio.android.hk591new.misc;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.subscribe.AreaConditionActivity;
import com.lanvavio.android.hk591new.ui.subscribe.EditSubscriptionActivity;
import com.lanvavio.android.hk591new.ui.subscribe.MySubscriptionActivity;
import com.lanvavio.android.hk591new.ui.subscribe.SubscriptionConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Subscriptions: adding one (region and rooms), seeing its houses, changing it, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * A template only: each test copies it with new Intent(ADD) before calling setClass, so the
     * shared static instance is never changed.
     */
    private static final Intent ADD = new Intent().putExtra("action", "add");

    /** Taps a row of the add screen, picks an option in the condition screen, hands it back. */
    private static void choose(ActivityController<EditSubscriptionActivity> c, int row, int option) {
        // row is a position in the edit screen's list and option a position in the picker's list,
        // both counted from zero.
        EditSubscriptionActivity edit = c.get();
        ListView rows = edit.findViewById(R.id.edit_subscription_list_view);
        shadowOf(rows).performItemClick(row);
        // The row click starts the condition screen for a result; its intent is captured here and
        // used to build that screen.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        SubscriptionConditionActivity cond = Robolectric.buildActivity(SubscriptionConditionActivity.class, pick.intent).setup().get();
        shadowOf((ListView) cond.findViewById(R.id.subscription_condition_list_view)).performItemClick(option);
        // Picking one option ends the condition screen at once, with no confirm button.
        assertTrue(cond.isFinishing());
        // An activity receives results between pause and resume, so the edit screen is paused,
        // given the result, then resumed in that order.
        c.pause();
        // The result code and intent are read from the finished picker, so whatever it set is
        // passed on unchanged.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(cond).getResultCode(), shadowOf(cond).getResultIntent());
        c.resume();
    }

    /** Taps the area row, picks a region in the area screen, confirms it. */
    private static void chooseRegion(ActivityController<EditSubscriptionActivity> c, int region) {
        EditSubscriptionActivity edit = c.get();
        // Row 1 of the edit list is the area row.
        shadowOf((ListView) edit.findViewById(R.id.edit_subscription_list_view)).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        AreaConditionActivity area = Robolectric.buildActivity(AreaConditionActivity.class, pick.intent).setup().get();
        // The picker's lists are built once the regions arrive from the server.
        waitFor(() -> {
            ListView regions = area.findViewById(R.id.lv_p);
            // The count must exceed region so that the click below has that position; for region 1
            // the list needs at least 2 entries.
            return regions != null && regions.getAdapter() != null && regions.getAdapter().getCount() > region;
        });
        shadowOf((ListView) area.findViewById(R.id.lv_p)).performItemClick(region);
        // Unlike the condition screen, the area screen only finishes after an explicit confirm.
        area.findViewById(R.id.tv_confirm).performClick();
        assertTrue(area.isFinishing());
        c.pause();
        shadowOf(edit).receiveResult(pick.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        c.resume();
    }

    @Test
    public void subscriptionShowsItsHousesUntilDeleted() {
        // Opened as the conversation list opens it when there is no subscription yet.
        ActivityController<EditSubscriptionActivity> c = Robolectric.buildActivity(EditSubscriptionActivity.class,
                new Intent(ADD).setClass(BaseApplication.getInstance(), EditSubscriptionActivity.class)).setup();
        EditSubscriptionActivity edit = c.get();
        chooseRegion(c, 1); // 香港島
        choose(c, 4, 2); // rooms: 2房
        edit.findViewById(R.id.btn_confirm_subscription).performClick();
        // Saving waits on the server, so the finish is polled.
        waitFor(edit::isFinishing);
        // The flag reads "1" once a subscription exists, and the deletion below turns it to "0".
        assertEquals("1", edit.getSharedPreferences("hk591new", Context.MODE_PRIVATE).getString("is_has_subscription", ""));

        // After saving, the edit screen starts the list of matching houses.
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(MySubscriptionActivity.class.getName(), next.getComponent().getClassName());
        MySubscriptionActivity my = Robolectric.buildActivity(MySubscriptionActivity.class, next).setup().get();
        ListView houses = my.findViewById(R.id.my_subscription_list_view);
        // The houses arrive from the server, so the count is polled before it is compared.
        waitFor(() -> houses.getAdapter().getCount() > 0);
        // The seed's three rent listings with two rooms on Hong Kong Island.
        assertEquals(3, houses.getAdapter().getCount());
        // tv_name shows the kind of listing, rent in this case.
        assertEquals("租屋", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
        // The rule line must carry both chosen conditions, the rooms and the region.
        assertTrue(((TextView) my.findViewById(R.id.tv_other)).getText().toString().contains("2房"));
        assertTrue(((TextView) my.findViewById(R.id.tv_other)).getText().toString().contains("香港島"));

        // Delete asks first, and only the dialog's positive button removes the subscription.
        my.findViewById(R.id.btn_delete_subscription).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(my::isFinishing);
        assertEquals("0", my.getSharedPreferences("hk591new", Context.MODE_PRIVATE).getString("is_has_subscription", ""));
    }

    @Test
    public void changedSubscriptionShowsInTheOneListBeneath() throws Exception {
        ActivityController<EditSubscriptionActivity> c = Robolectric.buildActivity(EditSubscriptionActivity.class,
                new Intent(ADD).setClass(BaseApplication.getInstance(), EditSubscriptionActivity.class)).setup();
        // Row 2 is the rent row, and option 4 is the band named in the note.
        choose(c, 2, 4); // 租金 15000-20000元
        c.get().findViewById(R.id.btn_confirm_subscription).performClick();
        waitFor(c.get()::isFinishing);
        // The list is kept as a controller so that a new intent can later go to this same
        // instance.
        ActivityController<MySubscriptionActivity> list = Robolectric.buildActivity(MySubscriptionActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup();
        MySubscriptionActivity my = list.get();
        // The same TextView is read again after the edit, so a change in its text shows that the
        // existing list was updated.
        TextView rule = my.findViewById(R.id.tv_other);
        waitFor(() -> rule.getText().toString().contains("15000-20000元"));

        // The edit link starts the edit screen, which is built from the intent the list sent.
        my.findViewById(R.id.tv_edit_subscription).performClick();
        ActivityController<EditSubscriptionActivity> e = Robolectric.buildActivity(EditSubscriptionActivity.class,
                shadowOf(my).getNextStartedActivity()).setup();
        // Same row, but option 3, the band one step lower.
        choose(e, 2, 3); // 10000-15000元
        e.get().findViewById(R.id.btn_confirm_subscription).performClick();
        waitFor(e.get()::isFinishing);
        Intent again = shadowOf(e.get()).getNextStartedActivity();
        // The list beneath takes the saved subscription (singleTask brings it back with the intent)
        // rather than a second list stacking over it.
        ActivityInfo info = my.getPackageManager().getActivityInfo(again.getComponent(), 0);
        // The list must be declared singleTask, so that on a device the intent goes back to it and
        // no second list is created.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Delivers the saved subscription's intent to the existing list instead of building a new
        // list.
        list.newIntent(again);
        // The rule text may change after newIntent returns, so it is polled.
        waitFor(() -> rule.getText().toString().contains("10000-15000元"));
    }

    @Test
    public void districtsTickedUnderAnEarlierRegionAreNotSaved() {
        ActivityController<EditSubscriptionActivity> c = Robolectric.buildActivity(EditSubscriptionActivity.class,
                new Intent(ADD).setClass(BaseApplication.getInstance(), EditSubscriptionActivity.class)).setup();
        EditSubscriptionActivity edit = c.get();
        // The area picker is opened by hand rather than through chooseRegion, because a district
        // must be ticked between the two region clicks.
        shadowOf((ListView) edit.findViewById(R.id.edit_subscription_list_view)).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        AreaConditionActivity area = Robolectric.buildActivity(AreaConditionActivity.class, pick.intent).setup().get();
        // The picker's lists are built once the regions arrive from the server.
        waitFor(() -> {
            ListView regions = area.findViewById(R.id.lv_p);
            // More than two regions are needed so that index 2 exists.
            return regions != null && regions.getAdapter() != null && regions.getAdapter().getCount() > 2;
        });
        ListView regions = area.findViewById(R.id.lv_p);
        shadowOf(regions).performItemClick(1); // 香港島
        ListView districts = area.findViewById(R.id.lv_c);
        // The district's label is read before it is ticked, so the checks below do not depend on
        // the names in the data.
        String district = String.valueOf(districts.getAdapter().getItem(1));
        shadowOf(districts).performItemClick(1); // one of its districts
        // Switching region after ticking a district under the first is the case under test.
        shadowOf(regions).performItemClick(2); // then another region, whose districts stay unticked
        // The label at index 2 names the region that should be saved.
        String region = String.valueOf(regions.getAdapter().getItem(2));
        area.findViewById(R.id.tv_confirm).performClick();
        // The result goes back in the same pause, deliver, resume order as in choose.
        c.pause();
        shadowOf(edit).receiveResult(pick.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        c.resume();
        edit.findViewById(R.id.btn_confirm_subscription).performClick();
        waitFor(edit::isFinishing);

        MySubscriptionActivity my = Robolectric.buildActivity(MySubscriptionActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        TextView rule = my.findViewById(R.id.tv_other);
        // Waits for the final region to appear in the rule, then checks that the district ticked
        // under region 1 is absent.
        waitFor(() -> rule.getText().toString().contains(region));
        assertFalse(rule.getText().toString(), rule.getText().toString().contains(district));
        // The rule must also not hold the final region's name followed by a hyphen, so no district
        // text follows that region.
        assertFalse(rule.getText().toString(), rule.getText().toString().contains(region + "-"));
    }
}
