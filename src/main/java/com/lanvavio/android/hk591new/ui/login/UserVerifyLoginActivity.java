/*
 * Shows two login panels, one per tab, and switches between them. The panels' behaviour lives in
 * the VerifyPresenter and SmsLoginPresenter that init creates with this activity. The activity
 * itself only toggles visibility and styling, handles back, and passes a successful result for
 * request code 200 to verifyPresenter.onCaptchaVerified. Both presenters are cleaned up in
 * onDestroy.
 */
package com.lanvavio.android.hk591new.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.login.presenter.SmsLoginPresenter;
import com.lanvavio.android.hk591new.ui.login.presenter.VerifyPresenter;
import com.valtavik.fast.utils.JsonUtils;

public class UserVerifyLoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView firstTabLabel;
    private LinearLayout firstPanel;
    private TextView secondTabLabel;
    private LinearLayout secondPanel;

    private void goBack() {
        finish();
    }

    private VerifyPresenter verifyPresenter;
    private SmsLoginPresenter smsPresenter;
    private TextView firstTabHint;
    private TextView secondTabHint;

    /**
     * Index 0 shows the first panel and hint and makes its label orange and bold; index 1 does the
     * mirror image. Each case sets both tabs, so no earlier state leaks through. Any other index
     * changes nothing.
     */
    private void switchTab(int index) {
        switch (index) {
            case 0:
                secondTabHint.setVisibility(View.GONE);
                firstTabHint.setVisibility(View.VISIBLE);
                firstTabLabel.setTextColor(Color.parseColor("#FF8000"));
                secondTabLabel.setTextColor(Color.parseColor("#666666"));
                firstTabLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                secondTabLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                secondPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstTabHint.setVisibility(View.GONE);
                secondTabHint.setVisibility(View.VISIBLE);
                firstTabLabel.setTextColor(Color.parseColor("#666666"));
                secondTabLabel.setTextColor(Color.parseColor("#FF8000"));
                secondTabLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                firstTabLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                secondPanel.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.GONE);
                break;
        }
    }

    private void init() {
        firstTabLabel = findViewById(R.id.user_sms_login_button);
        firstTabHint = findViewById(R.id.user_sms_login_tip);
        firstPanel = findViewById(R.id.user_panel_login_sms_panel);
        secondTabLabel = findViewById(R.id.user_phone_login_button);
        secondTabHint = findViewById(R.id.user_phone_login_tip);
        secondPanel = findViewById(R.id.user_panel_login_phone_panel);
        findViewById(R.id.user_sms_login_tab).setOnClickListener(this);
        findViewById(R.id.user_phone_login_tab).setOnClickListener(this);
        findViewById(R.id.mineviewtop_goback_btn).setOnClickListener(this);
        // The first tab is shown before the presenters are created, so the layout is in a known
        // state from the start.
        switchTab(0);
        // Both presenters are created after the views are bound; onDestroy calls them without a
        // null check.
        verifyPresenter = new VerifyPresenter(this);
        smsPresenter = new SmsLoginPresenter(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Same back handling as the registration screen: back events are consumed, and only the
        // first down event closes the screen.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && keyEvent.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 200 is handled, and only when "verify_result" is
        // "success". Any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the verification screen
                case 200:
                    if (JsonUtils.getIntentString(data, "verify_result").equals("success")) {
                        verifyPresenter.onCaptchaVerified();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mineviewtop_goback_btn:
                goBack();
                break;
            case R.id.user_sms_login_tab:
                switchTab(0);
                break;
            case R.id.user_phone_login_tab:
                switchTab(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_panel_login_v2);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter gets its own cleanup call: release for the verify presenter and destroy
        // for the SMS one.
        verifyPresenter.release();
        smsPresenter.destroy();
    }
}
