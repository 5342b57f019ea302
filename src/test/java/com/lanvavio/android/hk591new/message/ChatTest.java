package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.message.MessageTests.layOut;
import static com.lanvavio.android.hk591new.message.MessageTests.signIn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.rong.HtmlActivity;
import com.lanvavio.android.hk591new.rong.RongCloudMessage;
import com.lanvavio.android.hk591new.rong.RongCloudManager;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Chats: an agent's message shows in the messages list under the agent's name; tapping it opens
 * the chat, where the reply typed is sent into the conversation. A house card in a chat opens the
 * house's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void agentsMessageOpensTheChatAndTheReplyIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RongCloudManager.init(app);
        signIn(); // tenant01, chat user u1
        RongIM.connect("rc.u3.agent", null); // agent01, 王大文
        RongIM.getInstance().sendMessage(Message.obtain("u1", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("單位仍然可租")), "", "", null);
        RongIM.connect("rc.u1.tenant", null);

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.list_view);
        int[] chatRow = {-1};
        waitFor(() -> (chatRow[0] = rowOf(rows, "王大文")) >= 0);
        shadowOf(rows).performItemClick(chatRow[0]);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("王大文", ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString());
        // The agent's mobile number came with the list, so the call button shows.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_chat_right).getVisibility());
        RongExtension bar = chat.findViewById(R.id.rc_extension);
        bar.getInputEditText().setText("我想約睇樓");
        bar.getSendButton().performClick();
        ConversationFragment conversation = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
        waitFor(() -> !conversation.getMessages().isEmpty() && "我想約睇樓".equals(last(conversation)));
        assertEquals("u3", conversation.getMessages().get(conversation.getMessages().size() - 1).getMessage().getTargetId());
    }

    @Test
    public void houseCardInTheChatOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        RongCloudManager.init(app);
        RongIM.connect("rc.u2.owner", null); // owner01, 李美玲
        RongIM.getInstance().sendMessage(Message.obtain("u5", Conversation.ConversationType.PRIVATE,
                new RongCloudMessage("R1", "西環海景兩房", "西環", "18000", "元/月", "",
                        "https://www.property-portal.example/rent-detail-1.html", null)), "", "", null);
        RongIM.connect("rc.u5.tenant", null);

        // As a listing's chat button opens it.
        RongIM.getInstance().startConversation(app, Conversation.ConversationType.PRIVATE, "u2", "李美玲");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ConversationFragment conversation = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
        ListView messages = (ListView) conversation.getView();
        layOut(messages);
        int card = -1;
        for (int i = 0; i < conversation.getMessages().size(); i++) {
            if (conversation.getMessages().get(i).getContent() instanceof RongCloudMessage) card = i;
        }
        shadowOf(messages).performItemClick(card);

        Intent page = shadowOf(chat).getNextStartedActivity();
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, page).setup().get();
        assertEquals("西環海景兩房", ((TextView) html.findViewById(R.id.head_title)).getText().toString());
        assertEquals("https://www.property-portal.example/rent-detail-1.html",
                shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static String last(ConversationFragment conversation) {
        Message m = conversation.getMessages().get(conversation.getMessages().size() - 1).getMessage();
        return m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "";
    }

    private static int rowOf(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) return i;
        }
        return -1;
    }
}
