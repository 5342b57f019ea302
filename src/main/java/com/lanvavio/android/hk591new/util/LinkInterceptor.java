package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.widget.ShareDialog;
import com.lanvavio.android.hk591new.share.ShareHelper;

/**
 * Takes the links that are no web pages (tel:, mailto:, app and store addresses) and hands them
 * to the app that opens them; web links are left to the caller's browser screen.
 */
public class LinkInterceptor {

    /** True when the link was taken here (or can't be opened at all). */
    public static boolean handle(Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link.trim());
        String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent("tel".equalsIgnoreCase(scheme) ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no app for this address: nothing to open
        }
        return true;
    }

    /** Shares the link in the Facebook share dialog (the system share sheet when there is none). */
    public static void shareToFacebook(Context context, ShareDialog shareDialog, String link) {
        ShareHelper.share(context, link, null, shareDialog);
    }
}
