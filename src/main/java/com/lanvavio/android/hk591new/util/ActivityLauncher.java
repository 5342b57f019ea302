/*
 * A static helper that builds an explicit intent for a screen class, copies the extras in and
 * starts it; the private constructor keeps it from being instantiated.
 */
package com.lanvavio.android.hk591new.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens one of the app's screens with the given extras.
 */
public class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Starts clazz with extras (may be null). A context that is not an activity starts it in a
     * new task, as the system requires.
     */
    public static void launch(Context context, Class<?> clazz, Bundle extras) {
        // A null context or class does nothing and raises no error.
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
