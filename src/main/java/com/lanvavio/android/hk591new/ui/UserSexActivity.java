/*
 * Preselects the radio button whose tag equals the profile's sex. On the right head button, it
 * posts the checked button's tag as the new sex, with the signed-in access token. Only a reply
 * status of "1" writes the sex into the profile and returns it with RESULT_OK. Any other reply,
 * including one that is not JSON, leaves the screen open and shows the server's data.msg, or a
 * default failure text.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Picks the sex of the profile that UserInfoActivity hands over in "userInfo", saves it through
 * doEditInfo and returns the changed profile in "userInfo".
 */
public class UserSexActivity extends BaseActivity {
    /**
     * Stays an empty profile when the extra is missing or is not an AccountInfo, so the returned
     * profile then carries only the sex.
     */
    private AccountInfo userInfo = new AccountInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("userInfo") instanceof AccountInfo) {
            userInfo = (AccountInfo) bundle.getSerializable("userInfo");
        }
        final RadioGroup group = findViewById(R.id.rg_sex);
        // Every child of the group must be a RadioButton whose tag holds a sex value, since each
        // child is cast and its tag compared.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getTag().equals(userInfo.getSex())) {
                group.check(button.getId());
            }
        }
        findViewById(R.id.head_back).setOnClickListener(v -> finish());
        findViewById(R.id.head_right_btn).setOnClickListener(v -> {
            int checked = group.getCheckedRadioButtonId();
            // -1 is RadioGroup's value for no button checked.
            if (checked == -1) {
                Toast.makeText(this, R.string.user_sex_tip_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            save(findViewById(checked).getTag().toString());
        });
    }

    private void save(final String sex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
        params.put("sex", sex);
        HttpRequestManager.getInstance().post(ApiUrls.doEditInfoUrl, params, result -> {
            JSONObject root;
            try {
                root = new JSONObject(result);
            } catch (Exception e) {
                // An unparseable reply becomes an empty object, which has no status and so falls
                // to the failure branch.
                root = new JSONObject();
            }
            if ("1".equals(root.optString("status"))) {
                userInfo.setSex(sex);
                Toast.makeText(this, R.string.user_sex_tip_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("userInfo", userInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                JSONObject data = root.optJSONObject("data");
                String msg = data == null ? "" : data.optString("msg");
                Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.user_sex_tip_fail) : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
