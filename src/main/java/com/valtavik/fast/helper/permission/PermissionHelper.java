/*
 * Wraps an activity to request runtime permissions and to show toasts or an OK dialog.
 * requestPermissions asks only for the permissions not yet held, under the stored request code.
 * The activity's result then goes to onRequestPermissionsResult, which sorts it into grant, denial
 * or never-ask-again on a PermissionCallback. A code set with setRequestCode applies only to
 * requests made after it.
 */
package com.valtavik.fast.helper.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtavik.fast.listener.permission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests and short messages for FastBaseAppCompatActivity.
 */
public class PermissionHelper {

    public static final int DEFAULT_REQUEST_CODE = 1000;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns true for an empty list and stops at the first permission not held.
     */
    public static boolean isGranted(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet held, under the current request code. When all are held
     * already the result is delivered at once, as a grant.
     */
    public void requestPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so this reports every
            // permission as granted.
            int[] granted = new int[permissions.length];
            // Delivered synchronously through the activity's own override, so the caller's code
            // follows the same path as for a real system result.
            activity.onRequestPermissionsResult(requestCode, permissions, granted);
            return;
        }
        // Only the missing permissions go to the system dialog, so permissions already held will
        // not appear in the result.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Grant when every permission was granted; otherwise the refused ones go to onNeverAskAgain
     * when the system won't ask again for one of them, else to onDenied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as refused.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A refusal with no rationale to show is taken as never-ask-again, and one such
                // permission switches the whole result to onNeverAskAgain.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        // An empty grantResults never counts as a grant; if permissions is empty too, the result
        // lands in onDenied with an empty list.
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.onGranted(requestCode);
        } else if (neverAsk) {
            callback.onNeverAskAgain(requestCode, denied.toArray(new String[0]));
        } else {
            callback.onDenied(requestCode, denied.toArray(new String[0]));
        }
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessageResource(int messageResID) {
        Toast.makeText(activity, messageResID, Toast.LENGTH_SHORT).show();
    }

    public void showDialogResource(int messageResID) {
        // Dialog with a single OK button whose only action is to close it.
        new AlertDialog.Builder(activity).setMessage(messageResID).setPositiveButton(android.R.string.ok, null).show();
    }
}
