/*
 * Shows a blocking notice dialog built from a fixed layout that closes only through its single
 * button. The constructor removes the title bar, which has to happen before setup calls
 * setContentView. setup then inflates the layout and wires the button to dismiss.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanvavio.android.hk591new.R;

public class ConfirmDialog extends Dialog {
    private View view;

    public ConfirmDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setup(Activity activity) {
        // 将布局文件转换为View对象 所要显示的VIEW
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.layout_dialog_ray711, null);// 得到加载view

        // Back presses and outside taps are both disabled, so btn_i_know is the only way to close
        // the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        this.setContentView(this.view);

        Button button = this.view.findViewById(R.id.btn_i_know);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
