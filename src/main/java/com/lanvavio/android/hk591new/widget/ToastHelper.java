/*
 * Shows messages through one shared system Toast or one shared CustomToast, reusing them and the
 * last message across calls. A repeated identical message is shown again on the existing toast
 * once the clock has moved on since the last show. A new message replaces the text, or for the
 * custom toast builds a new one. Both methods share lastShowTime, currentTime and lastMessage.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类 全局防止toast异常重复
 */
public class ToastHelper {
    //定义静态toast，防止重复创建
    protected static Toast toast = null;
    protected static CustomToast customToast = null;

    private static long lastShowTime;
    private static long currentTime;
    private static String lastMessage;

    /**
     * The first call does not set lastMessage, so an identical second message takes the new-text
     * path; msgText must be non-null on later calls because equals is called on it.
     */
    public static void showToast(Context context, String msgText) {
        if (toast == null) {
            toast = Toast.makeText(context, msgText, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            if (msgText.equals(lastMessage)) {
                if (currentTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = msgText;
                toast.setText(msgText);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }

    /**
     * 自定义toast,使用手动添加一个view方式
     */
    public static void showCustomToast(Context context, String msgText) {
        if (customToast == null) {
            customToast = CustomToast.createToast(context, msgText);
            customToast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            if (msgText.equals(lastMessage)) {
                if (currentTime - lastShowTime > 0) {
                    customToast.show();
                }
            } else {
                lastMessage = msgText;
                // A different message rebuilds the custom toast instead of changing its text,
                // because that text lives in an inflated view.
                customToast = CustomToast.createToast(context, msgText);
                customToast.show();
            }
        }
        lastShowTime = currentTime;
    }

}
