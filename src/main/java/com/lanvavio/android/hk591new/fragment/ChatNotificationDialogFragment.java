/*
 * Shows a dialog asking the user to turn on notifications for this app. The close button dismisses
 * it. The enable_notification row hides the keyboard and opens this app's notification settings on
 * API 21 and later; on API 19 it opens the app details screen, and on other versions it only shows
 * a toast telling the user to allow notifications in settings. The check_receive row hides the
 * keyboard and dismisses the dialog.
 */
package com.lanvavio.android.hk591new.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.utils.ToastUtils;

public class ChatNotificationDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FullHeightDialog theme is applied with no title bar; this must run in onCreate,
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉灰色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 遮罩层透明度
        getDialog().getWindow().setDimAmount((float) 0.3);
        View rootView = inflater.inflate(R.layout.fragment_chat_notification_dialog, container, false);

        ImageView closeButtonDialog = (ImageView) rootView.findViewById(R.id.closeButtonDialog);
        closeButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout batchClearLayout = (LinearLayout) rootView.findViewById(R.id.enable_notification);
        batchClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method reports it is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // Both the app_package and app_uid extras and EXTRA_APP_PACKAGE are set, so
                    // the settings screen can find this app under either key.
                    intent.putExtra("app_package", getActivity().getPackageName());
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                } else {
                    // API 19 has no per-app notification screen, so the app details page for this
                    // package is opened; API 20 and versions below 19 only get the toast.
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.addCategory("android.intent.category.DEFAULT");
                        localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(localIntent);
                    } else {
                        ToastUtils.showShort("請在設置允許安居網通知");
                    }
                }
            }
        });

        LinearLayout checkReceive = (LinearLayout) rootView.findViewById(R.id.check_receive);
        checkReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Unlike the enable row, this row closes the dialog without opening anything.
                dismiss();
            }
        });

        return rootView;
    }
}
