/*
 * Holds one row's data for the message list as plain get/set pairs. Nothing in it computes or
 * checks values, so whoever fills a row decides which of conversation and message it carries.
 */
package com.lanvavio.android.hk591new.ui.main.message.conversation;

import com.lanvavio.android.hk591new.model.UserReview;

import io.rong.imlib.model.Conversation;

/**
 * One row of the message list: a review thread ("1"/"2"), a chat ("3") or a fixed entry
 * ("4"–"7"). Chat rows carry mobile, hide_mobile, whats_app and whats_app_url in title, subtitle,
 * countText and timeText.
 */
public class ConversationItem {
    /**
     * The text fields start as empty strings, so a row that is never filled reads as blank rather
     * than null; a setter passed null still stores null.
     */
    private String type = "";
    /**
     * Left at 0 until set; nothing here formats it into timeText, which is set on its own.
     */
    private long time;
    /**
     * Null until set, as is message.
     */
    private Conversation conversation;
    private UserReview message;
    private String title = "";
    private String subtitle = "";
    private String countText = "";
    private String timeText = "";

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public Conversation getConversation() { return conversation; }
    public void setConversation(Conversation conversation) { this.conversation = conversation; }
    public UserReview getMessage() { return message; }
    public void setMessage(UserReview message) { this.message = message; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getCountText() { return countText; }
    public void setCountText(String countText) { this.countText = countText; }
    public String getTimeText() { return timeText; }
    public void setTimeText(String timeText) { this.timeText = timeText; }
}
