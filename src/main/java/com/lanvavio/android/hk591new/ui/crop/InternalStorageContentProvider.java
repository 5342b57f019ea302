/*
 * Serves a single file through a content Uri. Whatever Uri arrives, openFile opens avatar.jpg in
 * the app's internal files directory for reading and writing, creating the file when it is absent.
 * getType reports JPEG for every Uri. Query, insert, delete and update change nothing and return
 * null or 0, so the provider acts only as a file handle that another app can write into and this
 * app can read back.
 */
package com.lanvavio.android.hk591new.ui.crop;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write the photo to crop into the app's own files (avatar.jpg) when there is no
 * external storage: its one Uri opens that file for reading and writing.
 */
public class InternalStorageContentProvider extends ContentProvider {

    /**
     * The authority in this Uri must match the provider's declared authority, or the system will
     * not route the Uri here.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvavio.android.hk591new.ui.crop.internal/");

    private static final String FILE_NAME = "avatar.jpg";

    @Override
    public boolean onCreate() {
        // There is nothing to prepare, because the file is located only when it is opened.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri and mode arguments are ignored, so every caller gets this same file, always
        // opened read-write.
        File file = new File(getContext().getFilesDir(), FILE_NAME);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
