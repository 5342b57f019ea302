/*
 * A plain getter and setter holder for a stored pushed news item. Every field starts as null, and
 * all of them, including time, are strings.
 */
package com.lanvavio.android.hk591new.model;

/**
 * 一則推送過來、存在本機的新聞。time 為推送時間（毫秒）。
 */
public class News {
    private String id;
    private String title;
    private String content;
    private String imageUrl;
    private String detailUrl;
    /**
     * Milliseconds kept as text must be parsed to a long before ordering: compared as strings,
     * "999" sorts after "1000".
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
