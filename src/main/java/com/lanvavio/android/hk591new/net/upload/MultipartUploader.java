/*
 * Merges the main, shop and office file maps into one ordered map, records each file's length, and
 * passes everything to FileUploader.upload in a single call. FileUploader's per-file percentages
 * are turned back into a byte count over all files, so the UploadCallback sees one running total
 * for the whole request. The method returns whatever FileUploader.upload returns, and the callback
 * receives onSuccess only for an HTTP 200 reply.
 */
package com.lanvavio.android.hk591new.net.upload;

import com.lanvavio.android.baselib.util.FileUploader;
import com.lanvavio.android.hk591new.net.callback.UploadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads a listing's new photos (its main, shop and office groups) with the form params in one
 * multipart POST through FileUploader, blocking the calling thread. The server tells the groups
 * apart by the "paths" param, so the files go in group order.
 */
public class MultipartUploader {

    /**
     * The uploader keeps no state between calls, so one shared instance serves every caller.
     */
    private static final MultipartUploader INSTANCE = new MultipartUploader();

    public static MultipartUploader getInstance() {
        return INSTANCE;
    }

    public String upload(String url, HashMap<String, File> mainFiles, HashMap<String, File> shopFiles,
                         HashMap<String, File> officeFiles, HashMap<String, String> params,
                         final UploadCallback callback) {
        // Insertion order is main, then shop, then office; if a key already exists, the later
        // group's file replaces the value but keeps the position of the first insertion.
        final LinkedHashMap<String, File> files = new LinkedHashMap<>();
        putAll(files, mainFiles);
        putAll(files, shopFiles);
        putAll(files, officeFiles);
        // sizes[i] is the length of the i-th file in iteration order, the order in which the files
        // are handed to FileUploader.
        final long[] sizes = new long[files.size()];
        long total = 0;
        int i = 0;
        for (File file : files.values()) {
            sizes[i++] = file.length();
            total += file.length();
        }
        final long totalSize = total;
        return FileUploader.upload(url, files, params, new FileUploader.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFileStart(int index, int fileCount, int size) {
            }

            @Override
            public void onParamSent() {
            }

            @Override
            public void onFileProgress(int index, int fileCount, int percent) {
                // Bytes of every earlier file plus this file's share: with sizes 100, 200 and 300
                // (total 600), index 1 at 50% gives 100 + 200 * 50 / 100 = 200.
                long sent = 0;
                for (int j = 0; j < index && j < sizes.length; j++) {
                    sent += sizes[j];
                }
                // An index past the recorded files adds nothing to the count, so the array is
                // never read out of bounds.
                if (index < sizes.length) {
                    sent += sizes[index] * percent / 100;
                }
                if (callback != null) {
                    // completed turns true once the count reaches the total; with no files the
                    // total is 0, so the first report is already complete.
                    callback.onProgress(sent, totalSize, sent >= totalSize);
                }
            }

            @Override
            public void onResult(int statusCode, String result) {
                // Any status other than 200 ends without a callback; the caller learns of it only
                // from the returned value.
                if (statusCode == 200 && callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * A null group is skipped, so any of the three maps may be left out.
     */
    private static void putAll(Map<String, File> into, Map<String, File> group) {
        if (group != null) {
            into.putAll(group);
        }
    }
}
