/*
 * For instance use, the caller sets the URL, the text and an optional WhatsApp link, then calls
 * show(). show() either goes straight to the system chooser or first offers WhatsApp. The static
 * share() and copyLink() serve callers without an instance. Every text share ends in shareText(),
 * which wraps an ACTION_SEND intent in a chooser. The setters store null as empty, so the fields
 * are never null and contains() can be called on them safely.
 */
package com.lanvavio.android.hk591new.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;

/**
 * 分享新盤、單位或新聞：show 讓用戶選擇以 WhatsApp（有設定 WhatsApp 連結時）或系統分享送出分享內容。
 */
public class ShareHelper {
    private final Activity activity;
    private String shareUrl = "";
    private String shareContent = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl == null ? "" : shareUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent == null ? "" : shareContent;
    }

    public void setWhatsAppUrl(String whatsAppUrl) {
        this.whatsAppUrl = whatsAppUrl == null ? "" : whatsAppUrl;
    }

    public void setWhatsAppMobile(String whatsAppMobile) {
        this.whatsAppMobile = whatsAppMobile == null ? "" : whatsAppMobile;
    }

    /**
     * 分享的文字：內容之後接上連結（內容已含連結時不重複）。
     */
    public String getShareText() {
        // Content "Sea view flat" with URL "u" gives "Sea view flat\nu". An empty URL, or content
        // that already contains the URL, returns the content unchanged, even when that content is
        // empty.
        if (TextUtils.isEmpty(shareUrl) || shareContent.contains(shareUrl)) {
            return shareContent;
        }
        // With empty content and a non-empty URL, the URL alone is the text.
        return TextUtils.isEmpty(shareContent) ? shareUrl : shareContent + "\n" + shareUrl;
    }

    /**
     * 有 WhatsApp 連結時先讓用戶選擇 WhatsApp 或其他方式，否則直接打開系統分享。
     */
    public void show() {
        if (TextUtils.isEmpty(whatsAppUrl)) {
            shareText(activity, getShareText());
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"WhatsApp", "更多"}, (dialog, which) -> {
                    if (which == 0) {
                        openWhatsApp();
                    } else {
                        shareText(activity, getShareText());
                    }
                })
                .show();
    }

    /**
     * 以 WhatsApp 連結（帶上分享文字）打開 WhatsApp。
     */
    private void openWhatsApp() {
        String url = whatsAppUrl;
        // A link that already has a text parameter is used as it is. Otherwise the encoded share
        // text is appended: a link with no query gets "?text=", and one ending "?phone=1" gets
        // "&text=".
        if (!url.contains("text=")) {
            url += (url.contains("?") ? "&" : "?") + "text=" + Uri.encode(getShareText());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未安裝WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 以 Facebook 分享對話框分享連結；沒有對話框時改用系統分享。
     */
    public static void share(Context context, String link, String text, ShareDialog shareDialog) {
        // The Facebook dialog needs both a dialog and a non-empty link. Otherwise the text, or the
        // link when the text is empty, goes to the system chooser.
        if (shareDialog != null && !TextUtils.isEmpty(link)) {
            shareDialog.show(link);
        } else {
            shareText(context, TextUtils.isEmpty(text) ? link : text);
        }
    }

    /**
     * 把連結複製到剪貼簿並提示。
     */
    public static void copyLink(Context context, String link, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied and no toast appears when the link is empty or there is no clipboard
        // service.
        if (clipboard != null && !TextUtils.isEmpty(link)) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, link));
            Toast.makeText(context, "已複製連結", Toast.LENGTH_SHORT).show();
        }
    }

    private static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享");
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
