/*
 * Shares set-up across the app's screens. onCreate fills the context fields and the tracker before
 * the parent activity's own start-up. Delayed tasks go to the parent's postDelayedTask. Permission
 * requests use a code set beforehand. A return from the settings page counts as a grant only if it
 * comes back under the settings code and the permission asked last is now held.
 */
package com.lanvavio.android.hk591new.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.Tracker;
import com.valtavik.fast.activity.FastBaseAppCompatActivity;
import com.valtavik.fast.helper.permission.PermissionHelper;
import com.valtavik.fast.listener.permission.PermissionCallback;

/**
 * Base of the app's screens: the activity itself under the names the screens use for it, delayed
 * tasks on the activity's handler, and single-permission requests under a caller-chosen code.
 */
public class BaseAppCompatActivity extends FastBaseAppCompatActivity {

    /**
     * context, mContext and mActivity all point to this activity.
     */
    protected Context context;
    protected Context mContext;
    protected Activity mActivity;
    /** The screens' loading dialog, shown and dismissed by the screens themselves. */
    protected ProgressDialog progressDialog;

    /**
     * Remains the parent's default code until setRequestCode changes it.
     */
    private int permissionRequestCode = PermissionHelper.DEFAULT_REQUEST_CODE;
    /**
     * -1 stays unmatched, because startActivityForResult with a negative code delivers no result.
     */
    private int settingRequestCode = -1;
    private String pendingPermission;
    private PermissionCallback permissionCallback;

    /** The application's analytics tracker, for the screens' own screen-view hits. */
    protected Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they are ready for anything that runs inside it.
        context = this;
        mContext = this;
        mActivity = this;
        // BaseApplication.getInstance is set in the application's onCreate, which runs before any
        // activity.
        tracker = BaseApplication.getInstance().getTracker();
        super.onCreate(savedInstanceState);
    }

    public void runDelayed(Runnable runnable, long delay) {
        postDelayedTask(runnable, delay);
    }

    public void postDelayed(Runnable runnable, long delay) {
        postDelayedTask(runnable, delay);
    }

    @Override
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        super.setPermissionCallback(permissionCallback);
        // Kept here as well so onActivityResult can report to it.
        this.permissionCallback = permissionCallback;
    }

    /** The code under which the next requestPermission call asks. */
    public void setRequestCode(int requestCode) {
        this.permissionRequestCode = requestCode;
    }

    /**
     * The code under which a return from the settings page (started for result with it) is
     * reported as a grant once the pending permission is held.
     */
    public void setSettingRequestCode(int requestCode) {
        this.settingRequestCode = requestCode;
    }

    public void requestPermission(String permission) {
        // Stored before asking, so a later return from settings knows which permission to check.
        pendingPermission = permission;
        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: with settings code 1001, a return under 1001 after the user allowed the pending
        // permission calls onGranted(1001); if it is still denied, nothing is reported.
        if (requestCode == settingRequestCode && pendingPermission != null && permissionCallback != null
                && PermissionHelper.isGranted(this, pendingPermission)) {
            permissionCallback.onGranted(requestCode);
        }
    }
}
