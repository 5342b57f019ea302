/*
 * Menu screen for sending a receipt: one row opens PhotoReceiptActivity for a photo upload, and
 * the other opens PayBankActivity with fixed channel and origin extras. Opening the screen and
 * tapping either row each log an analytics event. Its static instance lets ReceiptSuccessActivity
 * close this menu after a successful upload.
 */
package com.lanvavio.android.hk591new.ui.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.PayBankActivity;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户收据上传窗口
 */
public class UserReceiptActivity extends BaseActivity {

    /**
     * Set in onCreate to the newest instance; ReceiptSuccessActivity calls finish on it when it is
     * non-null and not already finishing.
     */
    public static UserReceiptActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_receipt);
        // Must be set before the user can reach the success screen, which only uses this reference
        // to close the menu.
        instance = this;
        initViews();
        MobclickAgent.onEvent(this,"UserReceipt", "come_in");
    }

    private void initViews() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout ll_receipt_711 = (LinearLayout) findViewById(R.id.ll_receipt_711);
        ll_receipt_711.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserReceiptActivity.this, PhotoReceiptActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(UserReceiptActivity.this,"UserReceipt", "to_711");
            }
        });

        LinearLayout ll_receipt_bank = (LinearLayout) findViewById(R.id.ll_receipt_bank);
        ll_receipt_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserReceiptActivity.this, PayBankActivity.class);
                Bundle bundle =  new Bundle();
                // PayBankActivity receives channelId "1" and the origin "user_receipt"; how it
                // uses them is decided there.
                bundle.putString("channelId", "1");
                bundle.putString("where_from", "user_receipt");
                intent.putExtras(bundle);
                startActivity(intent);
                MobclickAgent.onEvent(UserReceiptActivity.this,"UserReceipt", "to_bank");
            }
        });
    }
}
