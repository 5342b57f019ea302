/*
 * Built by fromJson with "" for any missing key, or changed field by field through the setters.
 * getSrc and getImageUrl return the same field, so setSrc changes what both report.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/** A picture of a new home: its thumbnail, the full picture (src) and its note. */
public class PhotoItem implements Serializable {
    private String thumb = "";
    private String src = "";
    private String note = "";

    /**
     * obj must be non-null; only thumb, src and note are read.
     */
    public static PhotoItem fromJson(JSONObject obj) {
        PhotoItem item = new PhotoItem();
        item.thumb = obj.optString("thumb", "");
        item.src = obj.optString("src", "");
        item.note = obj.optString("note", "");
        return item;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /** The full picture, as the album pages read it. */
    public String getImageUrl() {
        return src;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
