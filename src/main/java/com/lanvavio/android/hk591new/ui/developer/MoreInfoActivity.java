/*
 * Shows the activity_more_info layout in an edge-to-edge window with a status-bar spacer and no
 * top bar, using the same window setup as the other developer screens. onLongClick copies the text
 * of a long-pressed TextView to the clipboard and confirms it with a toast.
 */
package com.lanvavio.android.hk591new.ui.developer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.valtavik.fast.utils.ToastUtils;

/**
 * 更多信息的展示
 */
public class MoreInfoActivity extends BaseAppCompatActivity implements View.OnLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_more_info);
        View topView = findViewById(R.id.top_view);
        // top_view takes the status bar height, so the content below the transparent bar is not
        // covered.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        LinearLayout layout = findViewById(R.id.top_bar_layout);
        layout.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View view) {

        // Null and any view that is not a TextView are ignored, and the clipboard stays unchanged.
        if (view != null && view instanceof TextView) {
            String info_str = "" + ((TextView) view).getText().toString();

            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // "Label" is only the clip's description; the pasted content is info_str.
            ClipData mClipData = ClipData.newPlainText("Label", info_str);
            cm.setPrimaryClip(mClipData);

            ToastUtils.show("複製成功！");
        }

        // Returning false leaves the long click unconsumed, so other long-click handling on the
        // view, such as a context menu, can still run.
        return false;
    }
}
