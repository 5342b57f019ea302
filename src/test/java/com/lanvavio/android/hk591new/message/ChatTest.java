package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.message.MessageTests.signIn;
import static com.lanvavio.android.hk591new.message.MessageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.rong.ChatActivity;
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
 * A chat: an agent's message shows in the messages list under the agent's name; tapping it opens
 * the chat, where the reply typed is sent into the conversation.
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
