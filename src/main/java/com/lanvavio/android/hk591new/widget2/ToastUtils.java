/*
 * Shows short or long toasts at a chosen position and drops any call that comes within a second of
 * the previous toast of the same length. A static initializer looks up Toast's private mTN field
 * and its mHandler field by reflection once. On API 24 and 25, each toast's handler is swapped for
 * HandlerWrapper, which forwards messages to the original handler and discards exceptions raised
 * while handling them. Every failure, reflective or not, is caught and ignored, so a call may show
 * nothing.
 */
package com.lanvavio.android.hk591new.widget2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    /**
     * Short and long toasts keep separate timestamps, so a short and a long toast can appear
     * together.
     */
    private static long lastShowTime = 0l;
    private static Field toastTnField;
    private static Field toastHandlerField;
    private static long lastLongShowTime = 0l;
    static {
        // If either lookup fails, the exception is swallowed. A field left null later makes
        // hookHandler skip the swap.
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            if (toastTnField != null) {
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                if (toastHandlerField != null) {
                    toastHandlerField.setAccessible(true);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void showShort(Context context, String message, int position) {
        try {
            // Throttle example: with lastShowTime at 5000 ms, a call at 5800 ms is dropped because
            // 800 is not over 1000. A call at 6001 ms shows and becomes the new reference time.
            if (context != null && System.currentTimeMillis() - lastShowTime > 1000) {
                lastShowTime = System.currentTimeMillis();
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
                    hookHandler(toast);
                }
                // position 1 places the toast at the top, centered horizontally, 300 px down, and
                // 2 centers it. Any other value keeps the system default placement.
                switch (position) {
                    case 1:
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                        break;
                    case 2:
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        break;
                }
                if (toast != null) {
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

        } catch (Exception e) {
        }
    }

    public static void showLong(Context context, String message, int position) {
        try {
            // Uses the same one-second throttle as showShort, measured only against
            // lastLongShowTime.
            if (context != null && System.currentTimeMillis() - lastLongShowTime > 1000) {
                lastLongShowTime = System.currentTimeMillis();
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
                    hookHandler(toast);
                }
                switch (position) {
                    case 1:
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                        break;
                    case 2:
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        break;
                }
                if (toast != null) {
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } catch (Exception e) {
        }
    }

    // Wraps the toast's internal handler so exceptions while showing it are swallowed
    private static void hookHandler(Toast toast) {
        try {
            if (toast != null && toastTnField != null) {
                Object tn = toastTnField.get(toast);
                if (toastHandlerField != null) {
                    Handler preHandler = (Handler) toastHandlerField.get(tn);
                    // The wrapper is created on the calling thread and so uses that thread's
                    // looper. Messages sent to it are handled by the original mHandler through
                    // handleMessage.
                    toastHandlerField.set(tn, new HandlerWrapper(preHandler));
                }
            }
        } catch (Exception e) {
        }
    }

    private static class HandlerWrapper extends Handler {

        private Handler target;

        public HandlerWrapper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Exceptions thrown while a message is handled stop here instead of reaching the
                // looper.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }
}
