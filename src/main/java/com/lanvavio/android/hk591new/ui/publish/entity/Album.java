/*
 * Holds one medium's path, kind, content uri, video length and selection flag. It can travel
 * between screens as a Parcelable or through Java serialization. The parcel writes and reads the
 * fields in the same order, so both sides must change together. Matching for picking purposes is
 * done by isSameMedia, not equals.
 */
package com.lanvavio.android.hk591new.ui.publish.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One image or video of the device's media store, as the album screens list and select it.
 * Two entries are the same media when their paths match (or, without paths, their content uris).
 */
public class Album implements Parcelable, Serializable {
    private String path;
    private String type;// "image" or "video".
    /**
     * Transient, so Java serialization drops it and a deserialized copy has a null uri; the parcel
     * route keeps it.
     */
    private transient Uri uri;
    private int duration;// Video length in milliseconds, 0 for images.
    private boolean selected;

    public Album() {
    }

    protected Album(Parcel in) {
        path = in.readString();
        type = in.readString();
        // The read order must match writeToParcel: path, type, uri, duration, selected.
        uri = in.readParcelable(Uri.class.getClassLoader());
        duration = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public boolean isSameMedia(Album other) {
        if (other == null) {
            return false;
        }
        // If either side has a path, only paths are compared: one entry with path "/a.jpg" and
        // another with no path are different even when their uris match.
        if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(other.path)) {
            return TextUtils.equals(path, other.path);
        }
        // Uris decide only when both paths are empty, and two null uris are never the same media.
        return uri != null && uri.equals(other.uri);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
        dest.writeParcelable(uri, flags);
        dest.writeInt(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
