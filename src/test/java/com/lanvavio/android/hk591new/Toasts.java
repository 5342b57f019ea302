/*
 * Resets, by reflection, the last-shown time that widget2.ToastUtils keeps for the whole process,
 * for tests that assert on a toast.
 */
package com.lanvavio.android.hk591new;

import com.lanvavio.android.hk591new.widget2.ToastUtils;

import java.lang.reflect.Field;

/** The app's short toasts are throttled to one a second across the process (widget2.ToastUtils). */
public final class Toasts {
    private Toasts() {
    }

    /** Forgets the last short toast, so that an earlier test's toast can't swallow this test's one. */
    public static void clearThrottle() throws ReflectiveOperationException {
        Field lastShown = ToastUtils.class.getDeclaredField("lastShowTime");
        lastShown.setAccessible(true);
        // The null receiver works because the field is static. A time of 0 lies a second and more
        // in the past, so the next short toast shows. A renamed field makes this throw
        // NoSuchFieldException.
        lastShown.setLong(null, 0L);
    }
}
