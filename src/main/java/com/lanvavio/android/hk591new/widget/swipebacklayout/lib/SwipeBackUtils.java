/*
 * Turns an activity's window translucent, using the public setter on API 30 and above and
 * otherwise finding a hidden method by name through reflection.
 */
package com.lanvavio.android.hk591new.widget.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Makes an opaque activity's window translucent, so the screen below shows while this one is
 * dragged away.
 */
public class SwipeBackUtils {

    private SwipeBackUtils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
            return;
        }
        // Before API 30 the platform has the call, but not as public API.
        try {
            // The first declared method with that name is invoked with every argument null,
            // whatever its parameter count.
            for (Method method : Activity.class.getDeclaredMethods()) {
                if (method.getName().equals("convertToTranslucent")) {
                    // Needed because the method is not public.
                    method.setAccessible(true);
                    method.invoke(activity, new Object[method.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Throwable e) {
            // The window stays opaque: the drag still works, over a blank background.
        }
    }
}
