// Stand-in for the Facebook SDK's ShareDialog (not served by Maven Central here): no Facebook
// app or login; showing a link hands it to the system share sheet (ACTION_SEND) for the activity
// result, which the registered callback then receives through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ShareCallbackManager;
import com.facebook.share.Sharer;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        // Only a ShareCallbackManager gets the callback registered; unlike in the SDK, other
        // managers never deliver the result to it.
        if (callbackManager instanceof ShareCallbackManager) {
            ((ShareCallbackManager) callbackManager).register(REQUEST_CODE, callback);
        }
    }

    /** Hands the link to the system share sheet. */
    public void show(String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        try {
            activity.startActivityForResult(Intent.createChooser(send, "Facebook"), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
    }
}
