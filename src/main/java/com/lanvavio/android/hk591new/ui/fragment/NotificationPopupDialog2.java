/*
 * A dialog asking the user to allow notifications. Its close icon dismisses it and logs an
 * analytics event with item "btn_close". Its submit button hides the keyboard, opens the system
 * settings page suited to the running Android version, and logs the same event with item
 * "btn_send". The dialog is not dismissed when settings are opened, so it is still there when the
 * user returns.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NotificationPopupDialog2 extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的原有间距
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // 去除dialog的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景变暗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Reached only on API 14 and above; on older versions no dim amount is set here.
            getDialog().getWindow().setDimAmount(0.3f);
        }

        View viewOne = inflater.inflate(R.layout.dialog_notification_popup, container, false);

        // 關閉dialog
        ImageView closeImage = (ImageView) viewOne.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                // 友盟統計
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("item", "btn_close");
                data.put("action", "click");
                MobclickAgent.onEvent(getActivity(), "Notification_Dialog_Show", data);
            }
        });

        // 提交按鈕
        Button button = (Button)viewOne.findViewById(R.id.btn_do_send);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 收起鍵盤
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                /* 跳轉到系統設置*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // API 21 and above open the app's notification settings, passing the package
                    // under both the plain "app_package" key and the Settings constant, plus the
                    // uid, so a settings screen reading either key finds it.
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getActivity().getPackageName());
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    startActivity(intent);

                } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // Only API 19 exactly takes this branch, opening the app details page; API 20
                    // and anything below 19 fall through to the toast.
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(intent);

                } else {
                    // Versions with no settings route get only a toast asking the user to allow
                    // notifications.
                    Toast.makeText(getActivity(), "請在設置允許安居置業通知", Toast.LENGTH_SHORT).show();
                }

                // 友盟統計
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("item", "btn_send");
                data.put("action", "click");
                // Logged whichever branch ran, the toast-only one included.
                MobclickAgent.onEvent(getActivity(), "Notification_Dialog_Show", data);

            }
        });

        return viewOne;
    }

}
