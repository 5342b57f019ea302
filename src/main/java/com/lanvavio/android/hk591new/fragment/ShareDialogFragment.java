/*
 * Shows a title-less dialog with the invite code and buttons that send shareSubject and shareText
 * to Facebook, WeChat or WhatsApp through ACTION_SEND intents. Arguments go in through newInstance
 * and are copied into fields in onCreate; onCreateView and the share helpers then read those
 * fields. Each share button runs its helper, then calls the optional OnShareListener with the
 * tapped view, then dismisses. The close button dismisses first and then calls the listener. When
 * a target app is not found the helpers show a toast, except that shareToApp does nothing at all
 * when no app handles its intent.
 */
package com.lanvavio.android.hk591new.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.utils.ToastUtils;

import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    /**
     * These three are filled from the arguments in onCreate and stay null if the fragment was
     * created without any.
     */
    private String inviteCode;
    private String shareSubject;
    private String shareText;

    /**
     * Optional; set through setShareListener and null-checked in all four click handlers, so taps
     * work with or without it.
     */
    private OnShareListener shareListener;
    public interface OnShareListener {
        void onShare(View view);
    }

    /**
     * All three values are stored under the keys that onCreate reads back; a null argument is
     * stored as is and ends up null in the field.
     */
    public static ShareDialogFragment newInstance(String inviteCode, String subject, String shareText) {

        ShareDialogFragment sdf = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putString("invite_code", inviteCode);
        args.putString("share_subject", subject);
        args.putString("share_text", shareText);
        sdf.setArguments(args);

        return sdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            // An absent key yields an empty string, but a key present with a null value still
            // yields null, which is what newInstance produces for null arguments.
            inviteCode = getArguments().containsKey("invite_code") ?getArguments().getString("invite_code"):"";
            shareSubject = getArguments().containsKey("share_subject") ?getArguments().getString("share_subject"):"";
            shareText = getArguments().containsKey("share_text") ?getArguments().getString("share_text"):"";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, and the no-title
        // feature must be requested before the dialog's content is set, which is why it is done
        // here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        TextView inviteCodeText = view.findViewById(R.id.code_text);
        inviteCodeText.setText(inviteCode);
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        // Close dismisses before notifying; the share buttons below notify first and dismiss last.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareListener != null) {
                    shareListener.onShare(v);
                }
            }
        });

        ImageView facebookBtn = view.findViewById(R.id.btn_facebook);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
                if (shareListener != null) {
                    shareListener.onShare(v);
                }
                dismiss();
            }
        });
        ImageView weChatBtn = view.findViewById(R.id.btn_wechat);
        weChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat();
                if (shareListener != null) {
                    shareListener.onShare(v);
                }
                dismiss();
            }
        });

        ImageView lineBtn = view.findViewById(R.id.btn_whatsapp);
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsApp();
                if (shareListener != null) {
                    shareListener.onShare(v);
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * Looks for an activity that accepts an image/jpeg ACTION_SEND and whose package or activity
     * name, lowercased, contains app; the first match in the order returned by
     * queryIntentActivities wins, and the intent is then pinned to that package and shown in a
     * chooser. Only the resolved names are lowercased, so app must already be lowercase, as
     * "facebook" is. If handlers exist but none match, the user sees "not Installed".
     */
    private void shareToApp(String app) {
        boolean drawShared = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        PackageManager pm = getActivity().getPackageManager();
        List activityList = pm.queryIntentActivities(share, 0);
        if (!activityList.isEmpty()) {
            for (int i = 0; i < activityList.size(); i++) {
                ResolveInfo app_share = (ResolveInfo) activityList.get(i);
                if (app_share.activityInfo.packageName.toLowerCase().contains(app) || app_share.activityInfo.name.toLowerCase().contains(app)) {
                    drawShared = true;
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                    share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    share.setPackage(app_share.activityInfo.packageName);
                    break;
                }
            }
            if (!drawShared) {
                ToastUtils.show("not Installed");
            } else {
                startActivity(Intent.createChooser(share, "Select"));
            }
        }
    }

    private void shareToFacebook() {
        shareToApp("facebook");
    }

    /**
     * Runs only when isAppInstalled finds the package. It then addresses one fixed activity of
     * that package by ComponentName, so no chooser appears and only the text is sent, not the
     * subject.
     */
    private void shareToWeChat() {
        if (isAppInstalled(getActivity(), "com.tencent.mm")) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);

        } else {
            ToastUtils.show("WeChat not Installed");
        }
    }

    /**
     * The package lookup runs before the intent is pinned to that package with setPackage, so a
     * missing app ends in the catch block and no activity is started.
     */
    private void shareToWhatsApp() {

        Intent sendIntent;
        PackageManager manager = getActivity().getPackageManager();
        try {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String extraIntent = shareText;
            // throws NameNotFoundException when WhatsApp is missing
            manager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraIntent);
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e1) {
            ToastUtils.show("WhatsApp not Installed");
        }
    }

    /**
     * Returns false for a null or empty name without asking the PackageManager. Otherwise it
     * returns true when getApplicationInfo finds the package and false when that call throws
     * NameNotFoundException.
     */
    boolean isAppInstalled(Context ctx, String packageName) {
        if(TextUtils.isEmpty(packageName) || "".equals(packageName)) {
            return false;
        }
        try {
            ctx.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off, because every handler
     * null-checks it.
     */
    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
