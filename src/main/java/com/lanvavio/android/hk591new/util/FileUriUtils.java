/*
 * Maps a file path to a FileProvider content Uri under the authority packageName +
 * ".FileProvider", which must match the provider declared in the manifest.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    public static Uri getUriForFile(Context context, String filePath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", new File(filePath));
    }
}
