/*
 * Holds one video's four server strings and carries them between screens as a Parcelable. The
 * parcel holds exactly four strings in the constructor's order, and the Parcel constructor reads
 * them back through that same constructor. thumbnailUrl is never written: it is rebuilt from
 * videoImg on each side, so both fields always start equal.
 */
package com.lanvavio.android.hk591new.ui.details.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a listing, as the detail API gives it: its URL, its thumbnail ("video_img"), its
 * large image ("video_img_big") and whether transcoding is done ("is_complete_transcode" = "1").
 * Parcelable: the banner hands the list to the photo album under "video_list".
 */
public class VideoModel implements Parcelable {

    public String videoUrl;
    public String thumbnailUrl;
    public String videoImg;
    public String bigVideoImg;
    public String isCompleteTranscode;

    public VideoModel(String videoUrl, String videoImg, String bigVideoImg, String isCompleteTranscode) {
        this.videoUrl = videoUrl;
        this.videoImg = videoImg;
        // The thumbnail and the small image share one value.
        this.thumbnailUrl = videoImg;
        this.bigVideoImg = bigVideoImg;
        this.isCompleteTranscode = isCompleteTranscode;
    }

    /**
     * Reads in the order writeToParcel writes, so a new field needs the same position in both
     * methods.
     */
    protected VideoModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(videoImg);
        dest.writeString(bigVideoImg);
        dest.writeString(isCompleteTranscode);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires this field so the platform can rebuild single instances and arrays from
     * a parcel.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
