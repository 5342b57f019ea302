/*
 * Debug screen that opens CommonBrowserActivity with a URL, a title and display options typed in
 * by the user. onCreate sets up an edge-to-edge window, binds the inputs and gives each of the
 * three mode check boxes a ModeSelectListener. That listener keeps exactly one box checked and
 * records the choice in mode. onClick on the launch button packs the two text fields, the two
 * option boxes and mode into a Bundle under fixed string keys. It then starts the browser and
 * hides the keyboard.
 */
package com.lanvavio.android.hk591new.ui.developer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.KeyboardUtils;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;

public class DebugWebActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private EditText urlInput;
    private EditText titleInput;
    private CheckBox showHeadCheckBox;
    private CheckBox liuHaiCheckBox; //刘海适配
    private CheckBox modeZeroCheckBox;
    private CheckBox modeOneCheckBox;
    private CheckBox modeTwoCheckBox;
    /**
     * Selected display mode, 0, 1 or 2; it starts at 0 to match the first box being checked in
     * onCreate.
     */
    private int mode = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            Intent intent = new Intent(DebugWebActivity.this, CommonBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", titleInput.getText().toString() + "");
            bundle.putString("url", urlInput.getText().toString() + "");
            bundle.putBoolean("is_show_head",showHeadCheckBox.isChecked());
            bundle.putBoolean("is_app_adapter_liu_hai_screen",liuHaiCheckBox.isChecked());
            bundle.putInt("mode", mode);
            intent.putExtras(bundle);
            startActivity(intent);
            // Hides the keyboard that the text fields left open, once the browser has been
            // launched.
            KeyboardUtils.hideSoftInput(this, v);
        }
    }

    /**
     * 模式选择的监听
     */
    private class ModeSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A CheckBox has already toggled itself when this runs, so all three are cleared and
            // the clicked one is checked again; clicking the box that is already checked therefore
            // leaves it checked instead of leaving none.
            modeZeroCheckBox.setChecked(false);
            modeOneCheckBox.setChecked(false);
            modeTwoCheckBox.setChecked(false);

            switch (v.getId()){
                case R.id.first_check:
                    mode = 0;
                    modeZeroCheckBox.setChecked(true);
                    break;

                case R.id.second_check:
                    mode = 1;
                    modeOneCheckBox.setChecked(true);
                    break;

                case R.id.third_check:
                    mode = 2;
                    modeTwoCheckBox.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On API 21 and up the layout extends under a transparent status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_debug_web);
        View topView = findViewById(R.id.top_view);
        // top_view then takes the status bar height, so the content starts below the bar; on older
        // versions it is hidden.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        LinearLayout layout = findViewById(R.id.top_bar_layout);
        layout.setVisibility(View.GONE);

        findViewById(R.id.button).setOnClickListener(this);
        urlInput = findViewById(R.id.web_url);
        titleInput = findViewById(R.id.web_title);
        showHeadCheckBox = findViewById(R.id.whether_show_head_check);
        liuHaiCheckBox = findViewById(R.id.liuhai_mode_check);
        modeZeroCheckBox = findViewById(R.id.first_check);
        modeOneCheckBox = findViewById(R.id.second_check);
        modeTwoCheckBox = findViewById(R.id.third_check);

        //设置默认值
        modeZeroCheckBox.setChecked(true);

        modeZeroCheckBox.setOnClickListener(new ModeSelectListener());
        modeOneCheckBox.setOnClickListener(new ModeSelectListener());
        modeTwoCheckBox.setOnClickListener(new ModeSelectListener());
    }
}
