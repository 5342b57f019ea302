/*
 * Every message goes to widget2.ToastUtils with the application context. The short variants all
 * pass through show, and the long one goes through showLong. Only showView builds a Toast itself
 * and so skips that helper.
 */
package com.valtavik.fast.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseApplication;

/**
 * Toasts shown on the application context, so callers need no context of their own. Short ones go
 * through widget2.ToastUtils and its throttle.
 */
public class ToastUtils {

    private static Context context() {
        return BaseApplication.getInstance();
    }

    public static void show(String message) {
        com.lanvavio.android.hk591new.widget2.ToastUtils.showShort(context(), message, 0);
    }

    public static void showShort(String message) {
        show(message);
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showMessageRes(int resId) {
        // The string is looked up on the application context, so an unknown id makes getString
        // throw Resources.NotFoundException before any toast is made.
        show(context().getString(resId));
    }

    public static void showLongMessage(String message) {
        com.lanvavio.android.hk591new.widget2.ToastUtils.showLong(context(), message, 0);
    }

    /** A toast whose content is the given view, centred. */
    public static void showView(View view) {
        // Made here directly rather than through widget2.ToastUtils, so this toast does not pass
        // through its throttle.
        Toast toast = new Toast(context());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
