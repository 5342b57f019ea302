/*
 * Opens MainActivity on the messages tab and drives its ListView by building rows from the adapter
 * and clicking them, then reads the activity each click started. The second test logs a user in
 * through the login screen and posts a question with the app's own HTTP client. It then pauses and
 * resumes the activity so the tab loads again, and waits for the new thread's row. openMessageTab
 * must run before tapRow or rowEndingWith, because it sets the list they read.
 */
package com.lanvavio.android.hk591new.ui.main.message;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.subscribe.EditSubscriptionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The messages tab against the server stand-in: its fixed entries open their screens, and a
 * question the user asked on a listing comes in as a thread that opens the listing's reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private ActivityController<MainActivity> controller;
    /**
     * Set by openMessageTab; both row helpers read it.
     */
    private ListView list;

    private MainActivity openMessageTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_message).performClick();
        // The tab switch posts its work to the main looper, and idle runs that work before the
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.list_view);
        return main;
    }

    private Intent tapRow(MainActivity main, int position) {
        // A row freshly built with no view to reuse stands in as the clicked view; the listener
        // gets the position as the id too.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Rows are rebuilt from the adapter, so this reads the adapter's current data and not just the
     * rows on screen; it returns -1 when no row's second text ends with the given text.
     */
    private int rowEndingWith(String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith(text)) return i;
        }
        return -1;
    }

    @After
    public void close() {
        // The controller is still null when a test failed before the tab was opened.
        if (controller != null) controller.destroy();
    }

    @Test
    public void theFixedEntriesOpenTheirScreens() {
        MainActivity main = openMessageTab();
        // The short class name may keep a package part, so everything up to the last dot is
        // stripped and only the simple name is compared.
        assertEquals("EstateNewsListActivity", tapRow(main, 0).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // no subscription yet: the entry offers to add one
        Intent subscribe = tapRow(main, 1);
        assertEquals(EditSubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("add", subscribe.getStringExtra("action"));
        Intent recommended = tapRow(main, 2);
        assertEquals(HouseJPushListActivity.class.getName(), recommended.getComponent().getClassName());
        // The url extra is a relative path, checked only by its beginning.
        assertTrue(recommended.getStringExtra("url").startsWith("/api/mailPaper/getPushList"));
        assertEquals("MessageCenterActivity", tapRow(main, 3).getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void aQuestionAskedOnAListingComesInAsAThreadThatOpensItsReviews() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("91234567");
        ((EditText) login.findViewById(R.id.et_pass_word)).setText("pass1234");
        login.findViewById(R.id.btn_user_login).performClick();
        // The wait relies on the login screen finishing once the login succeeds, after which the
        // user is stored in BaseApplication.
        waitFor(login::isFinishing);

        MainActivity main = openMessageTab();
        // what the detail screen sends when tenant01 asks about listing 1 (owner01's)
        String asked = "可以養貓嗎？" + System.currentTimeMillis();
        Map<String, String> question = new HashMap<>();
        question.put("post_id", "1");
        question.put("content", asked);
        question.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
        AtomicReference<String> reply = new AtomicReference<>();
        // The raw answer is stored on arrival; waiting for it means the server holds the question
        // before the tab loads again.
        HttpRequestManager.getInstance().post(ApiUrls.commentAddUrl, question, reply::set);
        waitFor(() -> reply.get() != null);

        // back to the app: the tab loads again
        controller.pause().resume();
        int[] at = {-1};
        // The assignment inside the lambda keeps the position it found for the lines below.
        waitFor(() -> (at[0] = rowEndingWith(asked)) >= 0);
        View row = list.getAdapter().getView(at[0], null, list);
        // The row's first text joins the asker's name and the listing's title with a full-width
        // colon.
        assertEquals("李小姐：西環海景兩房", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        Intent reviews = tapRow(main, at[0]);
        assertEquals(HouseReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("userReview0", reviews.getStringExtra("frontPage"));
        // The question was posted with post_id "1", and the reviews open on that listing as a rent
        // house, "R1".
        assertEquals("R1", ((House) reviews.getSerializableExtra("house")).getHouseCode());
    }
}
