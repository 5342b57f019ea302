/*
 * Shown after PayBankActivity's submission succeeds: onCreate inflates the result layout and
 * initToolbar sets a centered fixed title.
 */
package com.lanvavio.android.hk591new.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;

/**
 * Class: PayBankResultActivity
 * Description: ATM/網銀/櫃檯過數結果
 */
public class PayBankResultActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bank_result);

        initToolbar();
    }

    /**
     * Makes the layout toolbar the action bar and hides its default title in favour of a centered
     * custom one. The navigation click finishes the screen.
     */
    private void initToolbar() {
        //获取toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        //导航栏图标
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        //设置显示toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //获取标题控件
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title.setText("提交成功");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
