/*
 * Holds display data for one message entry: unread count, sender name, portrait, summary,
 * timestamp and content. Each value has a plain getter and setter, with no checks or logic of its
 * own.
 */
package com.lanvavio.android.hk591new.ui.main.message.conversation;

public class MessageInfo {
    private int unreadCount;
    private String name;
    private String portrait;
    private String summary;
    /**
     * No unit or range is enforced; the value is stored as given.
     */
    private long timestamp;
    private String content;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
