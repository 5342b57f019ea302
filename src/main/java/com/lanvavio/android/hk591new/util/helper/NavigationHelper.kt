/*
 * Static helpers that screens call around leaving. afterFinish must run after finish() so that its
 * isFinishing test holds. The install prompts and the settings page start other apps through
 * intents and swallow any failure to start them.
 */
package com.lanvavio.android.hk591new.util.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.main.MainActivity
import com.lanvavio.android.hk591new.util.AppUtils
import com.lanvavio.android.hk591new.util.KeyboardUtils

/**
 * Leaving and opening screens and other apps: closing a screen, the WhatsApp and Facebook install
 * prompts, the app's system settings page.
 */
object NavigationHelper {

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return AppUtils.isPackageInstalled(context, packageName)
    }

    /**
     * True when another app is on top, i.e. this app is being left for an outside one.
     */
    @JvmStatic
    fun isExternalLaunch(activity: Activity): Boolean {
        return AppUtils.isOtherAppOnTop(activity)
    }

    /**
     * Called right after finish(): the close transition replaces the default exit animation, and
     * a screen that was the root of its task (opened from outside, such as a notification) opens
     * the main screen so that closing it does not leave the app.
     */
    @JvmStatic
    fun afterFinish(activity: Activity) {
        // isFinishing is true only once finish() was called, so calling this earlier never opens
        // the main screen; isTaskRoot means no screen of this app lies below.
        if (activity.isFinishing && activity.isTaskRoot) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        // overridePendingTransition applies to the transition just requested by finish() or
        // startActivity, so it has to follow them.
        activity.overridePendingTransition(R.anim.remain, R.anim.push_left_out)
    }

    @JvmStatic
    fun dismissKeyboard(activity: Activity) {
        KeyboardUtils.hideKeyboard(activity)
    }

    /**
     * Tells that WhatsApp is not installed and offers its store page.
     */
    @JvmStatic
    fun promptWhatsAppInstall(activity: Activity, type: String?) {
        promptInstall(activity, "Whatsapp", "com.whatsapp")
    }

    /**
     * Tells that Facebook is not installed and offers its store page.
     */
    @JvmStatic
    fun promptFacebookInstall(activity: Activity) {
        promptInstall(activity, "Facebook", "com.facebook.katana")
    }

    /**
     * Opens this app's page in the system settings.
     */
    @JvmStatic
    fun openSystemInfo(context: Context) {
        // If no activity answers the settings intent, startActivity throws and the call does
        // nothing.
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            // NEW_TASK lets a context that is not an Activity, such as the application, start the
            // settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    private fun promptInstall(activity: Activity, appName: String, packageName: String) {
        // No dialog is shown for a closing screen, whose window may be gone by the time the dialog
        // would show.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage("檢測到未安裝" + appName + "，請前往下載安裝")
            .setPositiveButton("前往下載") { dialog, _ ->
                dialog.cancel()
                try {
                    // With no app to handle a market link, startActivity throws and the tap does nothing.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (ignored: Exception) {
                }
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .show()
    }
}
