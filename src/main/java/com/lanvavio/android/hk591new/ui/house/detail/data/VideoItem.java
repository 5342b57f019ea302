/*
 * Read once by fromJson and then only through getters, so the three values never change after
 * parsing.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/** A video of a new home: its cover picture, the video's address and title. */
public class VideoItem implements Serializable {
    private String cover = "";
    private String url = "";
    private String title = "";

    /**
     * obj must be non-null; a missing cover, url or title becomes "", so callers need no null
     * check.
     */
    public static VideoItem fromJson(JSONObject obj) {
        VideoItem item = new VideoItem();
        item.cover = obj.optString("cover", "");
        item.url = obj.optString("url", "");
        item.title = obj.optString("title", "");
        return item;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
