/*
 * Builds MediaStore content Uris from a cursor's _ID column, or from a file path by querying the
 * image table. getContentUri runs its query in try-with-resources, so the cursor is closed on
 * every return.
 */
package com.lanvavio.android.hk591new.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanvavio.android.hk591new.base.BaseApplication;

/**
 * The content Uri of the media row a MediaStore cursor stands on, from its _ID (and, for getUri,
 * its MIME type: videos under the video table, everything else under the image table).
 */
public class CursorUtils {

    public static Uri getUri(Cursor cursor) {
        // A cursor without a MIME column is treated as an image.
        int mimeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        String mime = mimeColumn >= 0 ? cursor.getString(mimeColumn) : null;
        // Any MIME type starting with "video" picks the video table: "video/mp4" does,
        // "image/jpeg" doesn't.
        Uri table = mime != null && mime.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Throws when the cursor has no _ID column.
        return ContentUris.withAppendedId(table, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }

    public static Uri getImageUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }

    /** The image table's content Uri of the file at path, or null when the table doesn't list it. */
    public static Uri getContentUri(String path) {
        try (Cursor cursor = BaseApplication.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? getImageUri(cursor) : null;
        }
    }
}
