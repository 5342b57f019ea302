// Stand-in for the Facebook SDK's callback manager (share dialog stand-in): the share dialog's
// request code mapped to its callback; a finished share reports success, a cancelled one cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ShareCallbackManager implements CallbackManager {
    private final Map<Integer, FacebookCallback<com.facebook.share.Sharer.Result>> callbacks = new HashMap<>();

    public void register(int requestCode, FacebookCallback<com.facebook.share.Sharer.Result> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<com.facebook.share.Sharer.Result> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Other results count as cancel and the post id stays null, whereas the SDK reads errors
        // and the id from the data.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new com.facebook.share.Sharer.Result(null));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
