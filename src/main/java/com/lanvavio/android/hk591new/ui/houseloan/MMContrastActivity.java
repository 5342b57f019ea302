/*
 * Builds a read-only table of monthly mortgage repayments for loans of 10% to 95% of a property
 * value, repaid over 10 to 30 years. onCreate first reads the property value (in units of 萬) and
 * the annual rate from the launching intent, keeping 100 and 2.15 when they are absent. initViews
 * then writes the explanation line and fills eleven row maps that ContrastTableAdapter shows in
 * the ListView. Each payment uses the annuity formula, with compoundFactor supplying (1+r)^n.
 * Umeng events mark entering and leaving the screen.
 */
package com.lanvavio.android.hk591new.ui.houseloan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.ContrastTableAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供樓還款金額對照表 (100萬房貸，利息2.15%)
 */
public class MMContrastActivity extends BaseFragmentActivity {
    /**
     * Holds one map per table row, keyed "ratio" and "text1" to "text5"; the adapter keeps this
     * same list.
     */
    private ContrastTableAdapter adapter;
    private List<Map<String, String>> rowData;
    /**
     * Property value counted in 萬 (10,000), so 100 stands for 1,000,000.
     */
    private int money = 100; //100萬元
    /**
     * Despite the name, this is the annual interest rate in percent, divided by 12 and by 100 to
     * get the monthly rate.
     */
    private float mortgageYear = 2.15f; //2.15%

    //view
    private TextView explainView;
    private ListView contrastList;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mmcontrast_activity);

        // Must run before initViews, because both the explanation text and every payment are
        // computed from money and mortgageYear.
        loadIntentExtras();
        initViews();

        /**友盟埋点*/
        MobclickAgent.onEvent(MMContrastActivity.this, "MMContrast", "come_in");
    }

    //接受上个界面发送过来的数据
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key keeps the field's current default, so an intent with only "money"
                // still uses the 2.15 rate.
                money = extras.containsKey("money") ? extras.getInt("money") : money;
                mortgageYear = extras.containsKey("mortgage_year") ? extras.getFloat("mortgage_year") : mortgageYear;
            }
        }
    }

    //初始化
    private void initViews() {
        //返回按钮
        backButton = (ImageButton) findViewById(R.id.leftButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //定义以XX利息及XXX萬囘目說明
        explainView = (TextView) findViewById(R.id.tv_mmcontrast_explain);
        explainView.setText("*以下數據以樓盤價值" + money + "萬元，按揭年息" + mortgageYear  + "%為例計算。");

        //设置按揭对照表数据
        contrastList = (ListView) findViewById(R.id.mmcontrast_listView);
        rowData = new ArrayList<>();
        // Eleven rows: row 0 is the header, rows 1 to 9 are 10% to 90%, and row 10 is 95% rather
        // than 100%.
        for (int i = 0; i <= 10; i++) {
            Map<String, String> map = new HashMap<>();
            // Data rows compute the principal as money × percent × 100 yuan; with the defaults,
            // row 5 gives 100 × 50 × 100 = 500,000.
            if (i == 0) {
                //set key and value for title row.
                map.put("ratio", "比例/期數");
                map.put("text1", "10年");
                map.put("text2", "15年");
                map.put("text3", "20年");
                map.put("text4", "25年");
                map.put("text5", "30年");
            } else {
                //set value to data list
                map.put("ratio", (i == 10 ? 95 : i * 10) + "%");

                //公式：p(1+r)^n*r / [(1+r)^n-1] ^為次方

                //p是貸款本金 元
                int p = money * (i == 10 ? 95 : i * 10) * 100;

                //r是貸款月利率 (按揭年息2.15 / 12個月) / 100
                float r = (mortgageYear / 12.0f) / 100;

                //n是還款次數 總月數
                //compound算^次方計算
                float value1 = (float) (p * (r + (r / (compoundFactor(r, 120) - 1.0f))));
                // p·(r + r/((1+r)^n − 1)) equals p·r·(1+r)^n / ((1+r)^n − 1). For 500,000 at r ≈
                // 0.0017917 over 120 months, (1+r)^120 ≈ 1.2396, giving about 4,634. The int cast
                // drops the fraction. A zero rate makes this 0/0, and the cast turns the NaN into
                // "0".
                map.put("text1", "" + (int) value1);
                float value2 = (float) (p * (r + (r / (compoundFactor(r, 180) - 1.0f))));
                map.put("text2", "" + (int) value2);
                float value3 = (float) (p * (r + (r / (compoundFactor(r, 240) - 1.0f))));
                map.put("text3", "" + (int) value3);
                float value4 = (float) (p * (r + (r / (compoundFactor(r, 300) - 1.0f))));
                map.put("text4", "" + (int) value4);
                float value5 = (float) (p * (r + (r / (compoundFactor(r, 360) - 1.0f))));
                map.put("text5", "" + (int) value5);
            }
            rowData.add(map);
        }
        adapter = new ContrastTableAdapter(this, rowData);
        contrastList.setAdapter(adapter);
    }

    /*
    * 计算次方的公式
    * */
    private float compoundFactor(float num, int len) {
        // Multiplies (1 + num) into result len times, so len 0 returns 1. The rounding error of
        // float builds up over the 120 to 360 steps.
        float result = 1f;
        for (int i = 0; i < len; i++) {
            result = result * (1 + num);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /**友盟埋点*/
        MobclickAgent.onEvent(MMContrastActivity.this, "MMContrast", "get_out");
    }
}
