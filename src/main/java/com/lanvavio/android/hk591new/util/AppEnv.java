/*
 * Static helpers that choose where the app keeps its files and that empty folders there.
 */
package com.lanvavio.android.hk591new.util;

import android.os.Environment;

import com.lanvavio.android.hk591new.base.BaseApplication;

import java.io.File;

/**
 * The app's working storage: its directory (ending in "/") on external storage when that is
 * mounted, else in its own files; whether it can be written; and clearing a directory's files.
 */
public class AppEnv {

    public static String getAppDir() {
        // External app storage is tried only when media is mounted; if that still gives null,
        // internal files are used, so a path is always returned.
        File dir = isStorageWritable() ? BaseApplication.getAppContext().getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = BaseApplication.getAppContext().getFilesDir();
        }
        // The trailing separator lets callers append a file name directly, e.g. getAppDir() +
        // "photo.jpg".
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes the files directly in the directory; the directory itself stays. */
    public static void clearDir(String path) {
        // listFiles returns null for a missing path or a non-directory, and nothing is deleted
        // then.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped and their contents kept; failed deletes are ignored.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
