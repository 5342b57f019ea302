/*
 * Fills in the feedback form, sends it with the header's right button, and waits for the server's
 * reply to show a thanks dialog whose confirm button closes the screen. The send runs
 * asynchronously, so every later step polls instead of checking at once.
 */
package com.lanvavio.android.hk591new.misc;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feedback form: a filled form reaches the server and is thanked. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void filledFormIsSentAndThanked() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.contact)).setText("tenant@example.com");
        ((EditText) a.findViewById(R.id.content)).setText("地圖找樓很好用");
        ((CheckBox) a.findViewById(R.id.is_agree_cb)).setChecked(true);
        a.findViewById(R.id.head_right_btn).performClick();
        // ProgressDialog extends AlertDialog, so the second check skips the sending spinner and
        // waits for the reply dialog.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog thanks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The text is compared with the app's own string resource, so the check holds in any
        // language.
        assertEquals(a.getString(R.string.feedback_dialog_post_msg),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the dialog's only route to closing the screen in this test.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may come after the click returns, so it is polled as well.
        waitFor(a::isFinishing);
    }
}
