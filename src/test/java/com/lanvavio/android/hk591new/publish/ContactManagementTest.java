package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        waitFor(() -> rows(list).contains("陳先生  /  61234567"));

        screen.get().findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ContactEditActivity.class.getName(), add.getComponent().getClassName());
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.et_person)).setText("李小姐");
        ((EditText) edit.findViewById(R.id.et_tel)).setText("62345678");
        edit.findViewById(R.id.cb_Ms).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);

        JSONArray saved = Portal.get("/api/user/agentList?access_token=" + token).optJSONArray("data");
        boolean found = false;
        for (int i = 0; i < saved.length(); i++) {
            found |= "李小姐".equals(saved.optJSONObject(i).optString("agent_name")) && "2".equals(saved.optJSONObject(i).optString("sex"));
        }
        assertTrue(found);
        screen.pause().resume();
        assertTrue(rows(list).toString(), rows(list).contains("李小姐  /  62345678"));
        assertTrue(rows(list).contains("陳先生  /  61234567"));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return rows;
    }
}
