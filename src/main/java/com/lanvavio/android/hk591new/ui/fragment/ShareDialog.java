/*
 * A dialog that shows an invite code and offers sharing the stored text to Facebook, WeChat or
 * WhatsApp. newInstance places the code, subject and text in arguments, onCreate copies them into
 * fields, and onCreateView shows the code and wires the icons. Each share icon starts its share
 * intent, then calls the optional ShareListener, then dismisses; the close icon dismisses first
 * and also calls onShared, passing the close icon as the view. A missing app is reported by a
 * toast and no intent is started.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;

import java.util.List;

public class ShareDialog extends DialogFragment {

    /**
     * Empty when its argument key is absent; stays null if the dialog was created without any
     * arguments.
     */
    private String inviteCode;
    private String shareSubject;
    private String shareText;

    /**
     * Optional and held only in this field, so it is not restored if the system re-creates the
     * dialog.
     */
    private ShareListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // post from outside to set the arguments
        if(getArguments() != null) {
            // A key stored with a null value, as newInstance does for a null argument, reads back
            // as null rather than "".
            inviteCode = getArguments().containsKey("invite_code") ? getArguments().getString("invite_code") : "";
            shareSubject = getArguments().containsKey("share_subject") ? getArguments().getString("share_subject") : "";
            shareText = getArguments().containsKey("share_text") ? getArguments().getString("share_text") : "";
        }
    }

    /**
     * Use this rather than the constructor so the values live in arguments and are read again in
     * onCreate after re-creation.
     */
    static public ShareDialog newInstance(String inviteCode, String shareSubject, String shareText) {
        Bundle bundle = new Bundle();
        bundle.putString("invite_code", inviteCode);
        bundle.putString("share_subject", shareSubject);
        bundle.putString("share_text", shareText);

        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * Change window style
         */
        // 去除dialog的title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);

        /**
         * Code
         */
        TextView codeView = (TextView)view.findViewById(R.id.tv_code);
        codeView.setText(inviteCode);

        // 關閉dialog
        ImageView closeImage = (ImageView) view.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if(listener != null){
                    // The listener is told for each of the four icons, close included; the passed
                    // view tells them apart.
                    listener.onShared(v);
                }
            }
        });

        /**
         * Share buttons
         */
        ImageView shareFacebook = (ImageView) view.findViewById(R.id.iv_share_facebook);
        shareFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareToFacebook();

                if(listener != null){
                    listener.onShared(v);
                }

                dismiss();
            }
        });

        ImageView shareWeChat = (ImageView) view.findViewById(R.id.iv_share_wechat);
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareToWeChat();

                if(listener != null){
                    listener.onShared(v);
                }

                dismiss();
            }
        });

        ImageView shareWhatsApp = (ImageView) view.findViewById(R.id.iv_share_whatsapp);
        shareWhatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareToWhatsApp();

                if(listener != null){
                    listener.onShared(v);
                }

                dismiss();
            }
        });

        return view;
    }

    /**
     * Checks that WeChat's package exists before targeting its share activity by explicit
     * component name; only the text extra is attached.
     */
    private void shareToWeChat() {
        // Check WeChat
        boolean isWeChatInstalled = isAppInstalled(getActivity(), "com.tencent.mm");

        if(isWeChatInstalled) {
            Intent intent = new Intent();
            ComponentName name = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(name);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");

            // Share text
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "WeChat not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToFacebook() {
        shareVia("facebook");
    }

    /**
     * The getPackageInfo lookup is the install check: for an absent package it throws
     * NameNotFoundException, which jumps to the toast before any intent starts.
     */
    private void shareToWhatsApp() {
        final PackageManager pm = getActivity().getPackageManager();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String text = shareText;

            PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code 
            //in catch block will be called
            intent.setPackage("com.whatsapp");

            intent.putExtra(Intent.EXTRA_TEXT, text);
            // setPackage limits the chooser to WhatsApp's targets for plain text.
            startActivity(Intent.createChooser(intent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Finds the first activity able to receive an image/jpeg send whose package or class name,
     * lowercased, contains beingShared, attaches the subject and text, and pins the intent to that
     * package before opening a chooser.
     */
    private void shareVia(String beingShared) {

        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        // With no activity handling the type at all, nothing happens and no toast is shown.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // beingShared is matched as given, so it must be lowercase to match anything;
                // "facebook" matches any package name containing it.
                if (info.activityInfo.packageName.toLowerCase().contains(beingShared) ||
                        info.activityInfo.name.toLowerCase().contains(beingShared)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                Toast.makeText(getActivity(), beingShared + "not Installed", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(Intent.createChooser(share, "Select"));
            }
        }
    }

    /**
     * Null or "" returns false without asking PackageManager; otherwise the result is true only
     * when the lookup succeeds.
     */
    boolean isAppInstalled(Context context, String uri) {
        if(uri==null || "".equals(uri)){
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also lets the lookup find packages the system still lists
            // after removal with their data kept.
            context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Without a listener the icons still share and dismiss; only the callback is skipped.
     */
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void onShared(View v);
    }
}
