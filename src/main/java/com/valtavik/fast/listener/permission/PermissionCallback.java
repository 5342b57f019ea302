/*
 * Three outcome callbacks, of which only onGranted must be implemented; by default onDenied does
 * nothing.
 */
package com.valtavik.fast.listener.permission;

/**
 * Result of a runtime permission request made through FastBaseAppCompatActivity.
 */
public interface PermissionCallback {

    /** Every permission asked for was granted. */
    void onGranted(int requestCode);

    /** At least one permission was refused; the system may still ask again. */
    default void onDenied(int requestCode, String... permissions) {
    }

    /**
     * At least one permission was refused with "don't ask again": only the app settings page can
     * grant it now. Callers that don't tell the two apart get onDenied.
     */
    default void onNeverAskAgain(int requestCode, String... permissions) {
        // Because this falls through to onDenied, an implementer that overrides only onDenied
        // hears of every refusal.
        onDenied(requestCode, permissions);
    }
}
