package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;

import java.io.File;

/**
 * Media helpers of the posting form: the Uri of a picked file, and the record of a running upload
 * (kept per tag and media type in preferences) that is cleared once the upload ends.
 */
public class MediaUtils {

    private static final String PREFS = "media_upload";

    /**
     * A content or file Uri as given; a plain path becomes a file Uri.
     */
    public static Uri getUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    public static void clearRecord(String tag, String type) {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(type + "_" + tag).apply();
    }
}
