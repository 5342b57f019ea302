/*
 * File helpers for the app's private storage and photo handling. readString and writeString keep
 * one String per file under getFilesDir using Java object serialization, so readString can only
 * read files that writeString produced. The compressed cache directory holds temporary photo
 * copies. getPath resolves a file or media Uri to a filesystem path; it and the directory helpers
 * use the BaseApplication instance as their Context.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String readString(final Context context, final String fileName) {
        String str = "";
        // Every failure path returns "": a null context, an empty name, a missing file, or any
        // read or cast exception caught below.
        if ((context == null) || (TextUtils.isEmpty(fileName))) {
            return str;
        }
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(inputStream);
                // The file holds one serialized object. Anything other than a String throws
                // ClassCastException, which is caught, and the method returns "".
                str = (String) objectInputStream.readObject();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static void writeString(final Context context, final String content, final String fileName) {
        // an empty content is not written
        if ((context == null) || (TextUtils.isEmpty(content))) {
            return;
        }
        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            // The old file is deleted before writing. If the write then fails, the file is missing
            // or truncated, and readString returns "" for it.
            if (file.exists())
                file.delete();
            outputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }

            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cache directory the posting form's photos are compressed into before upload.
     */
    public static File getCompressedDir() {
        // The directory is not created here, so writing into it fails unless it already exists.
        return new File(BaseApplication.getInstance().getCacheDir(), "compressed");
    }

    /**
     * Deletes the compressed copies once they were uploaded.
     */
    public static void clearCompressed() {
        File[] files = getCompressedDir().listFiles();
        if (files != null) {
            // listFiles returns null when the directory does not exist. File.delete only removes
            // empty subdirectories, so anything nested inside them stays.
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The file path behind a file or media Uri; "" when it has none.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Other schemes query the ContentResolver for the MediaStore DATA column. A provider
        // without that column either throws or returns no row, and both cases end in "".
        // try-with-resources closes the cursor.
        try (Cursor cursor = BaseApplication.getInstance().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            // No path column for this Uri.
        }
        return "";
    }
}
