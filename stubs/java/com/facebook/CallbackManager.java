// Stand-in for the Facebook SDK's CallbackManager (share dialog stand-in): hands an activity
// result to the share callbacks registered with it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Serves share dialog callbacks only, unlike the SDK's manager.
            return new ShareCallbackManager();
        }
    }
}
