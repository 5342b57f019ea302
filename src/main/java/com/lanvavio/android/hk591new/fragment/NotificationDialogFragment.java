/*
 * Shows a dialog asking the user to turn on notifications for this app. The close button dismisses
 * it. callBtn hides the keyboard and opens this app's notification settings on API 21 and later.
 * On API 19 it opens the app details screen instead, and on other versions it only shows a toast.
 * Unlike the other dialogs, the dim level is set only on API 14 and later.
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
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.utils.ToastUtils;

public class NotificationDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉灰色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 遮罩层透明度
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getDialog().getWindow().setDimAmount((float) 0.3);
        }
        View rootView = inflater.inflate(R.layout.fragment_notification_dialog, container, false);

        ImageView closeButtonDialog = (ImageView) rootView.findViewById(R.id.closeButtonDialog);
        closeButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button callBtn = (Button) rootView.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // 21 is Lollipop; the settings screen gets the package under both the app_package
                // and app_uid extras and EXTRA_APP_PACKAGE.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getActivity().getPackageName());
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                } else {
                    // 19 is KitKat, which gets the app details page; API 20 and versions below 19
                    // only see the toast.
                    if (android.os.Build.VERSION.SDK_INT == 19) {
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

        return rootView;
    }

}
