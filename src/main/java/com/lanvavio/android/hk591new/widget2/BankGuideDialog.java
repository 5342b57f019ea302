/*
 * Shows a full-image help dialog whose picture is chosen by a type code, and closes it when the
 * picture is tapped. setupGuide must run first: it inflates the layout, picks the image and stores
 * the activity. Both the tap handler and showDelayed check that activity before they act.
 * showDelayed then shows the dialog 10 ms later on the calling thread's looper.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.R;

public class BankGuideDialog extends Dialog {
    private View view;
    private Activity activity;

    public BankGuideDialog(Context context) {
        super(context, R.style.price_dialog);
    }

    /**
     * type "1", "2" and "3" select ic_pay_help_bank, ic_pay_help_atm and ic_pay_help_net. Any
     * other value keeps whatever image the layout itself sets, and a null type throws at the first
     * equals call.
     */
    public void setupGuide(FragmentActivity activity, String type) {
        this.activity = activity;

        // 将布局文件转换为View对象 所要显示的VIEW
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.layout_dialog_pay_bank, null);// 得到加载view

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        this.setContentView(this.view);

        ImageView imageView = this.view.findViewById(R.id.iv_guide_pic);

        if (type.equals("1")) {
            imageView.setImageResource(R.drawable.ic_pay_help_bank);
        } else if (type.equals("2")) {
            imageView.setImageResource(R.drawable.ic_pay_help_atm);
        } else if (type.equals("3")){
            imageView.setImageResource(R.drawable.ic_pay_help_net);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only while the host activity is not finishing and the
                // dialog is showing, so a tap during activity teardown does nothing.
                if (BankGuideDialog.this.activity != null && !BankGuideDialog.this.activity.isFinishing() && isShowing()) {
                    dismiss();
                }
            }
        });
    }

    public void showDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // activity is still null if setupGuide was never called, and then nothing is
                // shown. The isShowing check stops repeated calls from showing the dialog twice.
                if (activity != null && !activity.isFinishing() && !isShowing()) {
                    BankGuideDialog.this.show();
                }
            }
        }, 10);
    }
}
