package com.lanvavio.android.hk591new.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The map screens' start check: Google Maps must be installed, else a dialog offers its store
 * page and either button finishes the screen; then Play services must report SUCCESS.
 */
public class PlayServicesChecker {
    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";

    public static boolean check(final Activity activity) {
        if (!isPackageInstalled(activity, MAPS_PACKAGE)) {
            new AlertDialog.Builder(activity)
                    .setMessage("使用地圖功能需安裝Google Maps")
                    .setTitle("安裝 Google Maps")
                    .setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + MAPS_PACKAGE)));
                                activity.finish();
                            } catch (Exception e) {
                                // Nothing
                            }
                        }
                    })
                    .setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            activity.finish();
                        }
                    })
                    .show();
            return false;
        }
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static boolean isAvailable(Activity activity) {
        return check(activity);
    }

    private static boolean isPackageInstalled(Activity activity, String packageName) {
        try {
            return activity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
