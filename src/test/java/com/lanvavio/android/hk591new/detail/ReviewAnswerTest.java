/*
 * Exercises the question-and-answer screens against the test server, writing and reading both
 * through the UI and straight through its HTTP API. A test signs users in over HTTP, and
 * useSession puts the chosen user's id and token into the application so the screens act as that
 * user. When a test needs a question already waiting, it posts one as the tenant through the API
 * before switching to the owner. Question texts end in System.nanoTime() so that repeated runs
 * against the same server data each find their own row. Outcomes are checked on screen through
 * rowAsking and on the server through storedAnswer.
 */
package com.lanvavio.android.hk591new.detail;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.HouseReviewAddActivity;
import com.lanvavio.android.hk591new.ui.HouseReviewMdyActivity;
import com.lanvavio.android.hk591new.ui.UserReviewActivity;
import com.lanvavio.android.hk591new.ui.fragment.UserReviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A listing's questions and answers, and the user's question lists, on the server stand-in (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class ReviewAnswerTest {
    /**
     * Every path given to read() is appended to this base.
     */
    private static final String HOST = "http://www.property-portal.example";

    @Test
    public void agentAnswersAQuestionOnTheirListingThenEditsTheAnswer() throws Exception {
        // The time suffix makes the question unique, so earlier runs' questions on the same
        // listing never match.
        String asked = "可以養貓嗎" + System.nanoTime();
        // The question is URL-encoded because it carries non-ASCII text; the tenant's token makes
        // the tenant its author.
        read("/Api/Question/doCommentAdd?post_id=5&content=" + URLEncoder.encode(asked, "UTF-8")
                + "&access_token=" + signIn("tenant01").optString("access_token"));
        // From here the screens act as the owner of listing 5, who may answer.
        useSession(signIn("owner01"));

        // As the answers tab opens the questions on the agent's listing; the answer opens the reply screen.
        HouseReviewActivity a = openReviews("userReview1", "R5");
        // Tapping the answer field opens the reply screen for a result, which reply() then fills.
        rowAsking(a, asked).findViewById(R.id.answer).performClick();
        reply(a, "可以，小型寵物歡迎");
        // Once the result is handed back, the list shows the new answer in the same row.
        assertEquals("可以，小型寵物歡迎", ((TextView) rowAsking(a, asked).findViewById(R.id.answer)).getText().toString());
        assertEquals("可以，小型寵物歡迎", storedAnswer("5", asked));

        // Answered: the edit button changes the answer.
        a = openReviews("userReview1", "R5");
        rowAsking(a, asked).findViewById(R.id.review_mdy_btn).performClick();
        reply(a, "可以，只限小型寵物");
        assertEquals("可以，只限小型寵物", storedAnswer("5", asked));
    }

    @Test
    public void questionAskedInTheListsBoxIsStoredAndListed() throws Exception {
        useSession(signIn("tenant01"));
        HouseReviewActivity a = openReviews("detail", "R4");
        // The header is read only once the loading cover is gone, when the list and header are
        // filled.
        waitFor(() -> a.findViewById(R.id.body_loading_layout).getVisibility() == View.GONE);
        // The house as the detail hands it on names no unit: the header shows none.
        assertEquals("", ((TextView) a.findViewById(R.id.price_unit)).getText().toString());

        String asked = "幾時可以入伙" + System.nanoTime();
        ((EditText) a.findViewById(R.id.content)).setText(asked);
        a.findViewById(R.id.submit_btn).performClick();
        // rowAsking waits until the new question appears in the list.
        rowAsking(a, asked);
        // No one has answered yet; optString also gives "" when reply_content is absent.
        assertEquals("", storedAnswer("4", asked));
    }

    @Test
    public void questionAskedOnTheAddScreenIsStoredAndListed() throws Exception {
        useSession(signIn("tenant01"));
        HouseReviewActivity a = openReviews("detail", "R4");
        a.findViewById(R.id.head_right_btn).performClick();
        // The add button starts its screen for a result, and the request is taken from the shadow.
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        HouseReviewAddActivity s = Robolectric.buildActivity(HouseReviewAddActivity.class, add).setup().get();

        String asked = "管理費幾多" + System.nanoTime();
        ((EditText) s.findViewById(R.id.content)).setText(asked);
        s.findViewById(R.id.head_right_btn).performClick();
        // The add screen finishes only after the server accepts the question.
        waitFor(s::isFinishing);
        // Handing the add screen's result back does what returning to this screen would do, making
        // the list reload.
        shadowOf(a).receiveResult(add, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        rowAsking(a, asked);
        assertEquals("", storedAnswer("4", asked));
    }

    @Test
    public void ownersAnswerTabListsTheirListingWithTheQuestionsWaiting() throws Exception {
        String asker = signIn("tenant01").optString("access_token");
        read("/Api/Question/doCommentAdd?post_id=5&content=" + URLEncoder.encode("幾時可以睇樓", "UTF-8") + "&access_token=" + asker);
        useSession(signIn("owner01"));

        // As the mine tab opens "my questions and answers", then the answers tab is tapped.
        UserReviewActivity a = Robolectric.buildActivity(UserReviewActivity.class,
                new Intent(BaseApplication.getInstance(), UserReviewActivity.class)).setup().get();
        ((ViewGroup) a.findViewById(R.id.slide_header_layout)).getChildAt(1).performClick();
        ListView list = null;
        long end = System.currentTimeMillis() + 15_000;
        // Polls for up to 15 seconds, idling the main looper and sleeping 20 ms per pass, and
        // looks up the answers-tab fragment again on each pass because the pager creates it only
        // after the tab is tapped.
        while ((list == null || list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()) && System.currentTimeMillis() < end) { // rows, not just the loading footer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserReviewFragment && "1".equals(((UserReviewFragment) f).indexId) && f.getView() != null) {
                    list = f.getView().findViewById(R.id.listview);
                }
            }
        }
        // The tap must have moved the pager to its second page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage)).getCurrentItem());
        // The first row after the headers is the owner's listing.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("R5", ((TextView) row.findViewById(R.id.house_code)).getText().toString());
        assertEquals("荃灣細單位", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.num_unread)).getText().toString());
    }

    @Test
    public void refreshAfterTheScreenIsRecreatedReloadsTheShownList() throws Exception {
        useSession(signIn("owner01"));
        ActivityController<UserReviewActivity> screen = Robolectric.buildActivity(UserReviewActivity.class,
                new Intent(BaseApplication.getInstance(), UserReviewActivity.class)).setup();
        screen.recreate();
        UserReviewActivity a = screen.get();
        // The loading cover is looked up inside the pager, so it belongs to the shown page.
        View loading = ((ViewPager) a.findViewById(R.id.viewpage)).findViewById(R.id.body_loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);

        a.findViewById(R.id.head_right_btn).performClick();
        // The cover appears at once on the tap, before any reply arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // It clears when the reload completes; a screen whose refresh was wired to a page lost in
        // recreation would leave it showing.
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void backLeavesOnATouchOnItsWord() {
        HouseReviewActivity a = openReviews("detail", "R4");
        Touch.word(a, "返回");
        assertTrue(a.isFinishing());
    }

    /** The listing's questions, opened with the extras that the answers tab or the detail's contact put. */
    private static HouseReviewActivity openReviews(String frontPage, String code) {
        House house = new House();
        house.setHouseCode(code);
        // Title, price and address are blank because only the code is needed; the screen fetches
        // the rest.
        house.setTitle("");
        house.setPrice("");
        house.setAddress("");
        Intent intent = new Intent(BaseApplication.getInstance(), HouseReviewActivity.class)
                .putExtra("frontPage", frontPage).putExtra("house", house);
        return Robolectric.buildActivity(HouseReviewActivity.class, intent).setup().get();
    }

    /** The list's row that asks the question, once it shows. */
    private static View rowAsking(HouseReviewActivity a, String question) {
        ListView list = a.findViewById(R.id.listview);
        // A one-element array lets the lambda store the match, since a local it captures must stay
        // effectively final.
        View[] row = {null};
        waitFor(() -> {
            // Footer rows are excluded; each pass builds fresh rows from the adapter, so the list
            // need not be laid out.
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                // If the question appears more than once, the last matching row is kept.
                if (question.equals(((TextView) v.findViewById(R.id.question)).getText().toString())) row[0] = v;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Writes the answer on the reply screen that the tap opened, and hands its result back. */
    private static void reply(HouseReviewActivity a, String answer) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(HouseReviewMdyActivity.class.getName(), started.getComponent().getClassName());
        HouseReviewMdyActivity m = Robolectric.buildActivity(HouseReviewMdyActivity.class, started).setup().get();
        ((EditText) m.findViewById(R.id.content)).setText(answer);
        m.findViewById(R.id.head_right_btn).performClick();
        waitFor(m::isFinishing);
        // The reply screen must report success before its result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(m).getResultIntent());
    }

    /** The answer that the stand-in holds for the question on the listing. */
    private static String storedAnswer(String postId, String question) {
        // The server lists the listing's questions under data.items, each with ask_content and
        // reply_content.
        JSONArray items = read("/Api/Question/getAjaxQsInfo?post_id=" + postId).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (question.equals(items.optJSONObject(i).optString("ask_content"))) return items.optJSONObject(i).optString("reply_content");
        }
        // A question missing on the server fails the test instead of returning an empty answer.
        throw new AssertionError("not stored: " + question);
    }

    /**
     * The screens read the signed-in user from the application, so setting it here makes them send
     * this user's token.
     */
    private static void useSession(JSONObject user) {
        UserInfo2 info = new UserInfo2();
        info.setUserId(user.optString("user_id"));
        info.setAccessToken(user.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);
    }

    private static JSONObject signIn(String user) {
        // The data object holds the user_id and access_token that useSession and the posting calls
        // use.
        return read("/Api/User/doLogin?user_username=" + user + "&user_pwd=pass1234").optJSONObject("data");
    }

    private static JSONObject read(String path) {
        // The response body is read whole as UTF-8 and parsed as one JSON object.
        try (InputStream in = new URL(HOST + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
