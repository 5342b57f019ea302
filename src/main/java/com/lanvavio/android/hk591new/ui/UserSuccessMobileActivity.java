/*
 * Shows the success layout. Both the back and the done control only call finish, so either one
 * returns with no result set, which the opener receives as RESULT_CANCELED.
 */
package com.lanvavio.android.hk591new.ui;

import android.os.Bundle;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

/**
 * Tells the user that the mobile number was changed; opened by UserNewMobileActivity.
 */
public class UserSuccessMobileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_success_mobile);
        findViewById(R.id.user_success_mobile_back).setOnClickListener(v -> finish());
        findViewById(R.id.user_success_mobile_done).setOnClickListener(v -> finish());
    }
}
