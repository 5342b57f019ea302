/*
 * Checks chats end to end against the chat service by switching RongIM between accounts within a
 * test. A message is sent under one user's connection, and the connection is then switched to the
 * receiving user before the screens are built. Each test first waits for the application's own
 * visitor connection, so that it cannot arrive later and replace a connection the test made.
 * Screens are built with Robolectric from the intents that the screen before them started, and
 * last() reads the newest text in a conversation.
 */
package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.message.MessageTests.appChatConnected;
import static com.lanvavio.android.hk591new.message.MessageTests.layOut;
import static com.lanvavio.android.hk591new.message.MessageTests.rowOf;
import static com.lanvavio.android.hk591new.message.MessageTests.signIn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.rong.HtmlActivity;
import com.lanvavio.android.hk591new.rong.RongCloudMessage;
import com.lanvavio.android.hk591new.rong.RongCloudManager;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Chats: an agent's message shows in the messages list under the agent's name; tapping it opens
 * the chat, where the reply typed is sent into the conversation. A listing's chat shows its house
 * card and the contact card, and the other side's reply arrives in it. A house card in a chat
 * opens the house's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void agentsMessageOpensTheChatAndTheReplyIsSent() throws Exception {
        // The order matters: connect as the sender, send to the receiver's chat id, then connect
        // as the receiver so the message is waiting when the list loads.
        Application app = RuntimeEnvironment.getApplication();
        appChatConnected();
        // Signing in sets the application's access token, so the messages list loads the chats of
        // that user.
        signIn(); // tenant01, chat user u1
        RongIM.connect("rc.u3.agent", null); // agent01, 王大文
        RongIM.getInstance().sendMessage(Message.obtain("u1", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("單位仍然可租")), "", "", null);
        RongIM.connect("rc.u1.tenant", null);

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.list_view);
        // A one-element array lets the lambda keep the row it found while returning a boolean,
        // since a lambda cannot assign a local variable.
        int[] chatRow = {-1};
        waitFor(() -> (chatRow[0] = rowOf(rows, "王大文")) >= 0);
        // The row's second line ends with the last message, after its time.
        TextView last = rows.getAdapter().getView(chatRow[0], null, rows).findViewById(android.R.id.text2);
        assertTrue(last.getText().toString().endsWith("單位仍然可租"));
        shadowOf(rows).performItemClick(chatRow[0]);
        Intent open = shadowOf(messages).getNextStartedActivity();
        // The intent is resolved through the package manager instead of read from its component,
        // so the check holds whether the list names the chat activity directly or starts it by
        // action.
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
        // The list is checked as non-empty before last() runs, since last() indexes size - 1 and
        // would throw on an empty list.
        waitFor(() -> !conversation.getMessages().isEmpty() && "我想約睇樓".equals(last(conversation)));
        // The newest message is addressed to the agent's chat id, so the reply went into the
        // agent's conversation and not a new one.
        assertEquals("u3", conversation.getMessages().get(conversation.getMessages().size() - 1).getMessage().getTargetId());
    }

    @Test
    public void listingsChatShowsItsHouseAndContactCardsAndTheReply() {
        Application app = RuntimeEnvironment.getApplication();
        appChatConnected();
        // Recorded while only the application's connection exists; this is the visitor id the
        // agent's reply is sent to later.
        String visitor = RongIMClient.getInstance().getCurrentUserId();
        // As the home list opens a listing: 沙田一城兩房 of agent01 (王大文, chat user u3).
        House house = new House();
        // Only the house code is set, and the detail screen loads the rest; the test waits for the
        // title so the chat button is used only after loading.
        house.setHouseCode("R4");
        HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(app, HouseDetailActivity.class).putExtra("house", house)).setup().get();
        TextView title = detail.findViewById(R.id.tv_detail_title);
        waitFor(() -> title.getText().length() > 0, title::getText);
        detail.findViewById(R.id.iv_detail_chat).performClick();
        // The started intent is copied and its class set to the chat activity, so the chat screen
        // is built with the detail screen's extras whatever target it named.
        Intent open = new Intent(shadowOf(detail).getNextStartedActivity()).setClass(app, ChatActivity.class);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ConversationFragment conversation = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
        // The fragment's root view is the list of messages, and its rows are read through the
        // adapter.
        ListView messages = (ListView) conversation.getView();
        // One row holds the house card with the listing's title, and another holds the contact
        // card's text.
        assertEquals("沙田一城兩房", textOfRowWith(messages, R.id.tv_house_message_title));
        assertTrue(textOfRowWith(messages, R.id.tv_message).contains("關於這套房子的任何問題"));

        // Switching to the agent's account to reply, then reconnecting the app through its own
        // manager, lets the open conversation receive the reply.
        RongIM.connect("rc.u3.agent", null);
        RongIM.getInstance().sendMessage(Message.obtain(visitor, Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("今晚七點可以睇樓")), "", "", null);
        RongCloudManager.getInstance().connect(); // the app's own connection again
        waitFor(() -> "今晚七點可以睇樓".equals(last(conversation)));
    }

    /** The text of the view with the id in the first row that holds one, as the list draws it. */
    private static String textOfRowWith(ListView rows, int id) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView text = rows.getAdapter().getView(i, null, rows).findViewById(id);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    @Test
    public void houseCardInTheChatOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        appChatConnected();
        // The house card, a RongCloudMessage, is sent from the owner to u5, and the test then
        // connects as u5 to open it.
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
        // Laying the list out creates its child rows, which the item click below needs in order to
        // find the row at that position.
        layOut(messages);
        int card = -1;
        // card ends as the index of the last RongCloudMessage, or -1 if there is none; it is used
        // as a list position, which assumes one row per message.
        for (int i = 0; i < conversation.getMessages().size(); i++) {
            if (conversation.getMessages().get(i).getContent() instanceof RongCloudMessage) card = i;
        }
        shadowOf(messages).performItemClick(card);

        Intent page = shadowOf(chat).getNextStartedActivity();
        // The page screen shows the card's title and loads the card's link in its WebView.
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, page).setup().get();
        assertEquals("西環海景兩房", ((TextView) html.findViewById(R.id.head_title)).getText().toString());
        assertEquals("https://www.property-portal.example/rent-detail-1.html",
                shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Returns the text of the newest message, or an empty string when that message is not a
     * TextMessage; it throws on an empty conversation.
     */
    private static String last(ConversationFragment conversation) {
        Message m = conversation.getMessages().get(conversation.getMessages().size() - 1).getMessage();
        return m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "";
    }
}
