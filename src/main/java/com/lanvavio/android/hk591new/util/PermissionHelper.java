/*
 * Requests a single runtime permission and routes the outcome to a PermissionCallback.
 * ensurePermission reports an existing grant at once, or shows a rationale dialog whose button
 * requests with code 101, or requests directly with code 100. The activity must forward its
 * permission result to handlePermissionResult, which branches on that code, and only the 100 path
 * can send the user to the app's settings page.
 */
package com.lanvavio.android.hk591new.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;

public class PermissionHelper {
    /**
     * 处理权限申请
     */
    public static void ensurePermission(
            final Activity activity,
            final String permission,
            String permissionName,
            PermissionHelper.PermissionCallback callback) {
        // 如果当前App没有被授予对应权限
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // 已被禁止过一次权限申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The request goes out only when the dialog button is tapped; dismissing the
                // dialog any other way sends no request and calls no callback.
                new AlertDialog.Builder(activity)
                        .setMessage(permissionName)
                        .setPositiveButton("好的", (dialog, which) -> {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, 101);
                        }).create().show();
            } else {
                // Code 100 marks a request made without a rationale, which is the only code whose
                // denial can offer the settings page.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 100);
            }
        } else {
            // No request or dialog happens in this case, so handlePermissionResult is never
            // reached.
            callback.onAlreadyGranted();
        }
    }

    /**
     * 处理权限申请结果
     */
    public static void handlePermissionResult(
            final Activity activity,
            final String permissionName,
            int requestCode,
            boolean showRequestPermission,
            @NonNull int[] grantResults,
            PermissionHelper.PermissionCallback callback) {
        // Request codes other than 100 and 101 match no case and trigger no callback.
        switch (requestCode) {
            case 100:
                // 如果申请成功
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A result counts as granted only when it holds exactly one entry and that
                    // entry is granted, so an empty array is handled as a denial.
                    callback.onPermissionGranted();
                } else {
                    // The caller supplies this flag; false after a denial is taken to mean further
                    // requests are blocked, so the dialog offers the system settings page instead.
                    if (showRequestPermission) {
                        // 拒绝权限
                        callback.onPermissionDenied();
                    } else {
                        // 禁止权限申请
                        new AlertDialog.Builder(activity)
                                .setMessage(permissionName)
                                .setPositiveButton("前往設置", (dialog, which) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                    // This fires right after startActivity, before the user has
                                    // done anything in Settings.
                                    callback.onReturnedFromSettings();
                                }).setNegativeButton("取消", (dialog, which) -> {
                                    callback.onSettingsCancelled();
                                }).create().show();
                    }
                }
                break;
            // After a rationale dialog a denial is reported plainly, with no settings offer.
            case 101:
                // 如果申请成功
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionGranted();
                } else {
                    callback.onPermissionDenied();
                }
                break;
        }
    }

    public interface PermissionCallback {
        void onAlreadyGranted();

        void onPermissionDenied();

        void onPermissionGranted();

        void onSettingsCancelled();

        void onReturnedFromSettings();
    }
}
