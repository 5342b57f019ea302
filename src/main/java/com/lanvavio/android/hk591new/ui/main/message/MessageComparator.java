package com.lanvavio.android.hk591new.ui.main.message;

import com.lanvavio.android.hk591new.ui.main.message.conversation.ConversationItem;

import java.util.Comparator;

/**
 * Orders message list entries by a field ("time") ascending or, with "desc", descending.
 */
public class MessageComparator implements Comparator<ConversationItem> {
    private final String field;
    private final boolean descending;

    public MessageComparator(String field, String order) {
        this.field = field;
        this.descending = "desc".equals(order);
    }

    @Override
    public int compare(ConversationItem a, ConversationItem b) {
        int result = 0;
        if ("time".equals(field)) {
            result = Long.compare(a.getTime(), b.getTime());
        }
        return descending ? -result : result;
    }
}
