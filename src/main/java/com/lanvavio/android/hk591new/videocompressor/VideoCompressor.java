/*
 * CompressTask runs on AsyncTask's background thread. It opens the first Uri through the content
 * resolver, streams it in 8 KB chunks to a time-named file under the cache directory, and returns
 * that file's path.
 */
package com.lanvavio.android.hk591new.videocompressor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a picked video for upload. No encoder is rebuilt here: the task copies the video into
 * the app's cache unchanged and hands back the copy's path ("" on failure).
 */
public class VideoCompressor {

    public static class CompressTask extends AsyncTask<Uri, Integer, String> {

        private final Context context;

        public CompressTask(Context context) {
            // The application context is kept, so a running task holds no screen.
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(Uri... uris) {
            File out = new File(context.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = context.getContentResolver().openInputStream(uris[0]);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int read;
                // A cancelled task stops at the next chunk. A null stream writes nothing, which
                // leaves an empty file whose path is still returned.
                while (in != null && (read = in.read(buffer)) != -1 && !isCancelled()) {
                    os.write(buffer, 0, read);
                }
                return out.getAbsolutePath();
            } catch (Exception e) {
                // Any failure gives "", including a call with no Uri, because uris[0] is read
                // inside the try.
                return "";
            }
        }
    }
}
