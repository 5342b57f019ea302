/*
 * Drives the feedback form, filled and sent through send(), under Robolectric and checks the
 * dialogs it leaves: a thank-you dialog once the server answers, no new dialog when the screen was
 * left first, and no spinner left behind when the screen turns mid-send. Dialogs are found with
 * ShadowAlertDialog.getLatestDialog, and the left-screen test runs the background send to its end
 * with waitForBackgroundTasks before it looks.
 */
package com.lanvavio.android.hk591new.misc;

import static com.lanvavio.android.hk591new.Waiting.spinnerLeftShowingByATurn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static com.lanvavio.android.hk591new.Waiting.waitForBackgroundTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feedback form: a filled form reaches the server and is thanked. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void filledFormIsSentAndThanked() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        send(a);
        // ProgressDialog extends AlertDialog, so the sending spinner would also pass the first
        // check; the second excludes it and the wait lasts until a different dialog shows.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog thanks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.feedback_dialog_post_msg),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // Tapping the thank-you dialog's positive button is expected to finish the screen.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void formLeftBeforeTheAnswerShowsNoThanksAfterIt() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity a = screen.get();
        send(a);
        // Right after the tap, the latest dialog is the sending spinner.
        ProgressDialog spinner = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        // Back cancels the spinner, Back again leaves the screen, before the server answers.
        spinner.cancel();
        a.finish();
        // Takes the screen through pause, stop and destroy, as leaving it does.
        screen.pause().stop().destroy();
        // The send runs on AsyncTask's serial executor: once it has run, its answer is posted.
        waitForBackgroundTasks();
        // Runs the posted answer on the main thread, so any dialog it would show has been shown by
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        // Still the same spinner means the answer opened no dialog after the screen was gone.
        assertSame(spinner, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void turningTheScreenWhileSendingLeavesNoSpinnerOnTheGoneWindow() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // The helper turns the screen while the send runs and reports whether a spinner stayed on
        // the old window; false is expected.
        assertFalse(spinnerLeftShowingByATurn(screen, () -> send(screen.get())));
    }

    /** Fills the form and taps 提交. */
    private static void send(FeedbackActivity a) {
        ((EditText) a.findViewById(R.id.contact)).setText("tenant@example.com");
        ((EditText) a.findViewById(R.id.content)).setText("地圖找樓很好用");
        ((CheckBox) a.findViewById(R.id.is_agree_cb)).setChecked(true);
        // The send is made with the contact, the content and the agree box all filled in.
        a.findViewById(R.id.head_right_btn).performClick();
    }
}
