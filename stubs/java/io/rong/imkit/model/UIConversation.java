/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.model.UIConversation): a conversation as the
 * conversation list shows it (title from the user info the app provides, else the target id).
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final CharSequence summary;

    public UIConversation(Conversation conversation, String title, CharSequence summary) {
        this.conversation = conversation;
        this.title = title;
        this.summary = summary;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public CharSequence getConversationContent() {
        return summary;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }
}
