/*
 * Tests the contact management screen against the server's contact store. Contacts are posted
 * straight to saveAgent first, so the screen must show them by loading from the server. Adding
 * goes through the edit screen, which saves and finishes. Editing and deleting start from a row's
 * own controls, with the delete behind a confirm dialog. After an edit screen finishes, the test
 * pauses and resumes the management screen. It then expects the list to show the change, both on
 * screen and in the server's agentList.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.contact.ContactEditActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactManagementActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The poster's contacts on the server stand-in: the management screen lists the contacts the
 * server keeps, and one added on the edit screen is saved there and listed on return.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagementTest {

    @Test
    public void savedContactsAreListedAndANewOneIsAdded() {
        String token = Portal.signIn("owner01", "pass1234");
        // Saved earlier, on another device: this device's store has none.
        Portal.post("/api/user/saveAgent", Map.of("agent_name", "陳先生", "mobile", "61234567", "sex", "1",
                "whatsapp", "0", "hide_mobile", "0", "access_token", token));
        ActivityController<ContactManagementActivity> screen = Robolectric.buildActivity(ContactManagementActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_contact);
        // Each row shows the name and number joined by a slash padded with two spaces. The wait
        // covers the screen's background load.
        waitFor(() -> rows(list).contains("陳先生  /  61234567"));

        screen.get().findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ContactEditActivity.class.getName(), add.getComponent().getClassName());
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.et_person)).setText("李小姐");
        ((EditText) edit.findViewById(R.id.et_tel)).setText("62345678");
        // cb_Ms is the option that the later check reads back as sex 2.
        edit.findViewById(R.id.cb_Ms).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);

        JSONArray saved = Portal.get("/api/user/agentList?access_token=" + token).optJSONArray("data");
        boolean found = false;
        for (int i = 0; i < saved.length(); i++) {
            // Matches on name and sex together, so a saved contact with the wrong sex still fails.
            found |= "李小姐".equals(saved.optJSONObject(i).optString("agent_name")) && "2".equals(saved.optJSONObject(i).optString("sex"));
        }
        assertTrue(found);
        // Pausing and resuming is what the test relies on to make the screen reread its contacts
        // after the edit screen closed.
        screen.pause().resume();
        assertTrue(rows(list).toString(), rows(list).contains("李小姐  /  62345678"));
        assertTrue(rows(list).contains("陳先生  /  61234567"));
    }

    @Test
    public void aContactIsEditedAndDeletedFromItsRowsWords() {
        String token = Portal.signIn("owner01", "pass1234");
        Portal.post("/api/user/saveAgent", Map.of("agent_name", "張先生", "mobile", "63456789", "sex", "1",
                "whatsapp", "0", "hide_mobile", "0", "access_token", token));
        ActivityController<ContactManagementActivity> screen = Robolectric.buildActivity(ContactManagementActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_contact);
        waitFor(() -> rows(list).contains("張先生  /  63456789"));

        View row = row(list, "張先生  /  63456789");
        // Heights above zero show that the edit and delete controls are laid out and visible. This
        // is why row searches laid-out children rather than fresh adapter views.
        assertTrue(row.findViewById(R.id.ll_edit).getHeight() > 0 && row.findViewById(R.id.ll_delete).getHeight() > 0);
        row.findViewById(R.id.ll_edit).performClick();
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_person)).setText("張生");
        editor.findViewById(R.id.btn_confirm).performClick();
        waitFor(editor::isFinishing);
        screen.pause().resume();
        waitFor(() -> rows(list).contains("張生  /  63456789"));

        row(list, "張生  /  63456789").findViewById(R.id.ll_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The right button of the latest dialog confirms the delete. The row must then leave the
        // list, and the number must leave the server's list.
        confirm.findViewById(com.lanvavio.customview.ResourceIds.IdRes.btn_right).performClick();
        waitFor(() -> !rows(list).contains("張生  /  63456789"));
        assertTrue(!Portal.get("/api/user/agentList?access_token=" + token).toString().contains("63456789"));
    }

    /** The row as the list lays it out, so its controls have the size a user sees. */
    private static View row(ListView list, String text) {
        // Runs pending main-thread work so the list has laid out its children. Only rows currently
        // on screen are searched, so a contact scrolled out of view fails the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError(text + " not shown in " + rows(list));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Builds a fresh view for every adapter position, so unlike row it also counts contacts
        // that are off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return rows;
    }
}
