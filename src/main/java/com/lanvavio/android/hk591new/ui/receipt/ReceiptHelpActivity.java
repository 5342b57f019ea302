/*
 * A help screen about uploading receipts: it shows its layout, logs an analytics entry event, and
 * its back button just finishes the activity.
 */
package com.lanvavio.android.hk591new.ui.receipt;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 上传收据帮助页面
 */
public class ReceiptHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_receipt_help);
        // Logged once per creation, under the event id ReceiptHelp with the value come_in.
        MobclickAgent.onEvent(this,"ReceiptHelp", "come_in");
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
