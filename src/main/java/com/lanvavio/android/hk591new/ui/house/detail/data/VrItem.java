/*
 * Shares VideoItem's three keys (cover, url and title) and, like it, is set only by fromJson and
 * read through getters.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/** A VR tour of a new home: its cover picture, page address and title. */
public class VrItem implements Serializable {
    private String cover = "";
    private String url = "";
    private String title = "";

    /**
     * obj must be non-null; any other key in it is ignored, and a missing one gives "".
     */
    public static VrItem fromJson(JSONObject obj) {
        VrItem item = new VrItem();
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
