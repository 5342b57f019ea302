/*
 * Checks the notice screens against the seeded server data: the messages list leading to the
 * signed-in user's customer service notices, the push switch and its feedback dialog, and a pushed
 * article that shows up in the estate news list. The push tests read the switch state from the
 * shared preference "status", "0" for on and "1" for off, via status(), and openFeedback waits for
 * the first visit's "0" before switching off. Screens are built with Robolectric, and the screen a
 * tap opens is taken from getNextStartedActivity and then built from that same intent, so its
 * extras carry through.
 */
package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.message.MessageTests.layOut;
import static com.lanvavio.android.hk591new.message.MessageTests.rowOf;
import static com.lanvavio.android.hk591new.message.MessageTests.signIn;
import static com.lanvavio.android.hk591new.Waiting.sendAndCloseBeforeTheAnswer;
import static com.lanvavio.android.hk591new.Waiting.spinnerLeftShowingByATurn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.SentUrls;
import com.lanvavio.android.hk591new.service.fcm.notice.PushNotifier;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.EstateNewsListActivity;
import com.lanvavio.android.hk591new.ui.MessageCenterActivity;
import com.lanvavio.android.hk591new.ui.NotifyActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Notices: the customer service notices from the messages list, the push switch (switched off with
 * a reason that its dialog offers), and a pushed article listed in 地產頭條.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void customerServiceRowShowsTheUsersNoticesOldestFirst() throws Exception {
        // Signs in before the messages list is built, so the notices fetched belong to the
        // signed-in user.
        signIn();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.list_view);
        // Builds row 3 with no view to reuse and reads its android text1, checking which row the
        // click below opens.
        assertEquals("客戶服務", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(android.R.id.text1)).getText().toString());
        // Taps row 3; the started intent is only recorded, not launched, so the next line fetches
        // it.
        shadowOf(rows).performItemClick(3);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());

        // Builds the notices screen from the recorded intent, keeping any extras the messages list
        // put in it.
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get();
        RecyclerView list = center.findViewById(R.id.recycler_view);
        // Waits for the load to fill the adapter before laying the list out.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt below
        // would return null without this.
        layOut(list);
        // The seed's three notices of tenant01.
        assertEquals(3, list.getAdapter().getItemCount());
        // The first row's content and time, then the third row's content; this order is what the
        // test name calls oldest first.
        assertEquals("物件留言回覆", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2026-12-01 10:00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("客戶服務", ((TextView) list.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pushSwitchTurnsOffWithAReasonAndOnAgain() {
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        SwitchCompat sw = notify.findViewById(R.id.sc_notify_state);
        // A first visit asks the server, which leaves pushes on.
        waitFor(() -> "0".equals(status(notify)));
        assertTrue(sw.isChecked());

        // Switching off does not change the state at once; it opens the reason dialog tagged
        // "dialog".
        sw.performClick();
        // A one-element array lets the lambda below store the fragment, since a lambda can only
        // capture effectively final locals.
        DialogFragment[] dialog = {null};
        // Waits both for the fragment to be added and for its view to exist, since getView is null
        // until its view is created.
        waitFor(() -> (dialog[0] = (DialogFragment) notify.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && dialog[0].getView() != null);
        View form = dialog[0].getView();
        assertEquals("通知太多", ((TextView) form.findViewById(R.id.tv_reason_1)).getText().toString());
        assertEquals("內容不感興趣", ((TextView) form.findViewById(R.id.tv_reason_2)).getText().toString());
        assertEquals("提交", ((TextView) form.findViewById(R.id.btn_do_send)).getText().toString());
        // The form keeps its 300dp in the dialog's window, so the reasons and the text box read in full.
        assertEquals(300 * form.getResources().getDisplayMetrics().density, form.getWidth(), 1);
        // Picks the first listed reason before 提交; the state turns to "1" only after the reply.
        form.findViewById(R.id.tv_reason_1).performClick();
        dialog[0].getView().findViewById(R.id.btn_do_send).performClick();
        waitFor(() -> "1".equals(status(notify)));
        assertFalse(sw.isChecked());

        // Switching back on opens no dialog; the state returns to "0" and the switch is checked
        // again.
        sw.performClick();
        waitFor(() -> "0".equals(status(notify)));
        assertTrue(sw.isChecked());
    }

    @Test
    public void aTypedReasonReachesTheServerWhole() throws Exception {
        // openFeedback waits for the first visit's state, then opens the dialog.
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        View form = openFeedback(notify).getView();
        // Starts recording after the dialog is open; the filter below picks the pushSwitch request
        // out of what the list holds.
        List<HttpUrl> sent = SentUrls.record();
        ((EditText) form.findViewById(R.id.et_content)).setText("通知太多 & 太吵 #1");
        form.findViewById(R.id.btn_do_send).performClick();
        waitFor(() -> "1".equals(status(notify)));
        // get() throws if no pushSwitch request was sent, which fails the test.
        HttpUrl url = sent.stream().filter(u -> u.encodedPath().endsWith("pushSwitch")).findFirst().get();
        assertEquals("通知太多 & 太吵 #1", url.queryParameter("otherReason"));
        // No reason was tapped: queryParameter gives "" only when the parameter is present and
        // empty, and null when it is absent.
        assertEquals("", url.queryParameter("reasonType"));
    }

    @Test
    public void aReplyAfterTheDialogWasClosedStillSwitchesPushesOffOnTheScreen() throws Exception {
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        View form = openFeedback(notify).getView();
        List<HttpUrl> sent = SentUrls.record();
        form.findViewById(R.id.tv_reason_1).performClick();
        // The helper sends the form and closes the dialog before the reply comes in.
        sendAndCloseBeforeTheAnswer(form);
        assertTrue(sent.stream().anyMatch(u -> u.encodedPath().endsWith("pushSwitch")));
        // Read without waiting: once the helper returns, the late reply has already set the state
        // to off.
        assertEquals("1", status(notify));
    }

    @Test
    public void turningTheScreenWhileTheReasonIsSentLeavesNoSpinnerOnTheGoneWindow() {
        // The controller is kept so the helper can turn the screen while the send is under way.
        ActivityController<NotifyActivity> screen = Robolectric.buildActivity(NotifyActivity.class).setup();
        View form = openFeedback(screen.get()).getView();
        form.findViewById(R.id.tv_reason_1).performClick();
        // The helper reports whether a spinner was left on the window that the turn did away with;
        // false is expected.
        assertFalse(spinnerLeftShowingByATurn(screen, () -> form.findViewById(R.id.btn_do_send).performClick()));
    }

    @Test
    public void pushedArticleIsListedInEstateNewsAndOpens() {
        // The push is handed to PushNotifier directly, with the same data map a delivered message
        // carries.
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> push = new HashMap<>();
        push.put("title", "地產頭條");
        push.put("body", "樓市一週");
        // json_extras is a JSON array of key/value pairs; the news_title, introduction and url
        // values are what the list row and the article screen are checked against below.
        push.put("page", "9");
        push.put("json_extras", "[{\"key\":\"news_id\",\"value\":\"n9\"},{\"key\":\"news_title\",\"value\":\"本週樓價回穩\"},"
                + "{\"key\":\"url\",\"value\":\"https://news.example/n9.html\"},{\"key\":\"introduction\",\"value\":\"二手成交增加\"}]");
        PushNotifier.getInstance().handlePush(app, push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notifier has posted a notification.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.list_view);
        // rowOf gives the index of the row titled 地產頭條, so the test does not rely on where that
        // row sits.
        shadowOf(rows).performItemClick(rowOf(rows, "地產頭條"));
        Intent next = shadowOf(messages).getNextStartedActivity();
        EstateNewsListActivity news = Robolectric.buildActivity(EstateNewsListActivity.class, next).setup().get();
        RecyclerView list = news.findViewById(R.id.recycler_view);
        // Waits for the news list to load, then lays it out so its rows exist as child views.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        // the newest article is last, where the list scrolls to
        View row = list.getChildAt(list.getChildCount() - 1);
        // The pushed title and introduction appear in the last row.
        assertEquals("本週樓價回穩", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("二手成交增加", ((TextView) row.findViewById(R.id.tv_news_content_one)).getText().toString());

        // Tapping the row's item layout starts the article screen with the push's url extra.
        row.findViewById(R.id.ll_news_item).performClick();
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(EstateNewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://news.example/n9.html", article.getStringExtra("url"));
    }

    /** The feedback dialog that switching pushes off opens, once the first visit has asked the server. */
    private static DialogFragment openFeedback(NotifyActivity notify) {
        // Waits for the first visit's server state, so the click below switches off from the on
        // state.
        waitFor(() -> "0".equals(status(notify)));
        // The click opens the reason dialog; the waits below return it once its view exists.
        notify.findViewById(R.id.sc_notify_state).performClick();
        DialogFragment[] dialog = {null};
        waitFor(() -> (dialog[0] = (DialogFragment) notify.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && dialog[0].getView() != null);
        return dialog[0];
    }

    private static String status(Context context) {
        // Reads the key "status" from the app's private "hk591new" preferences; "" means nothing
        // has been stored yet.
        return context.getSharedPreferences("hk591new", Context.MODE_PRIVATE).getString("status", "");
    }
}
