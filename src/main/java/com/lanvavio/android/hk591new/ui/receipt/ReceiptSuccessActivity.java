/*
 * Confirms a receipt upload after PhotoReceiptActivity gets a success status. Both the back button
 * and the back image close this screen and also close the live UserReceiptActivity through its
 * static instance, so the user returns to the screen before the receipt menu. The help link opens
 * ReceiptHelpActivity on top without closing anything.
 */
package com.lanvavio.android.hk591new.ui.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

/**
 * 上传收据成功窗口
 */
public class ReceiptSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_receipt_success);

        TextView tv_receipt_explain = (TextView) findViewById(R.id.tv_receipt_explain);
        tv_receipt_explain.setText("屆時請至<消費明細>進行查看");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes the receipt menu only while its static reference is set and it is not
                // already finishing.
                if (UserReceiptActivity.instance != null && !UserReceiptActivity.instance.isFinishing()) {
                    UserReceiptActivity.instance.finish();
                }
            }
        });

        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Same as the bottom button, so both exits leave the receipt flow the same way.
                if (UserReceiptActivity.instance != null && !UserReceiptActivity.instance.isFinishing()) {
                    UserReceiptActivity.instance.finish();
                }
            }
        });

        TextView tv_receipt_help = (TextView) findViewById(R.id.tv_receipt_help);
        tv_receipt_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReceiptSuccessActivity.this, ReceiptHelpActivity.class);
                startActivity(intent);
            }
        });
    }
}
