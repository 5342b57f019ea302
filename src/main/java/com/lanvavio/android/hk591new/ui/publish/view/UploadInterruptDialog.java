/*
 * Clears the activity's videoUploading flag and, for a failed upload on a screen that is still
 * open, resets the form's video and shows a notice that cannot be cancelled.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.app.AlertDialog;

/**
 * Run on the main thread when a video upload ended outside its normal finish: the upload is no
 * longer running; a failed one is dropped from the form, and the user is told to pick it again.
 */
class UploadInterruptDialog implements Runnable {

    private final HousePublishActivity activity;
    private final boolean success;

    UploadInterruptDialog(HousePublishActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        activity.videoUploading = false;
        // The flag is cleared first in every case; a finishing activity gets no dialog, so nothing
        // is shown on a screen that is closing.
        if (success || activity.isFinishing()) {
            return;
        }
        activity.resetVideo();
        new AlertDialog.Builder(activity).setMessage("影片上傳失敗，請重新選擇影片")
                .setCancelable(false).setNegativeButton("確定", null).show();
    }
}
