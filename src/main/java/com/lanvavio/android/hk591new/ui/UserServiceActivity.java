/*
 * Shows a fixed help layout. Its back control only calls finish, so no result is set and the
 * opener receives RESULT_CANCELED.
 */
package com.lanvavio.android.hk591new.ui;

import android.os.Bundle;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

/**
 * Help for a user whose SMS code does not arrive, opened from the code screens' "no SMS" link.
 */
public class UserServiceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service);
        findViewById(R.id.user_service_back).setOnClickListener(v -> finish());
    }
}
