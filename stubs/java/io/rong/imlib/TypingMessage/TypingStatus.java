/*
 * Stand-in for the RongCloud IM SDK's typing status (io.rong.imlib.TypingMessage.TypingStatus): who
 * is typing which kind of message (the MessageTag value of that content type), and since when.
 */
package io.rong.imlib.TypingMessage;

public class TypingStatus {
    private final String userId;
    private final String typingContentType;
    private final long sentTime;

    public TypingStatus(String userId, String typingContentType, long sentTime) {
        this.userId = userId;
        this.typingContentType = typingContentType;
        this.sentTime = sentTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getTypingContentType() {
        return typingContentType;
    }

    public long getSentTime() {
        return sentTime;
    }
}
