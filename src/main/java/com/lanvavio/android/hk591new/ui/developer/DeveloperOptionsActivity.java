/*
 * Developer settings screen whose switches and buttons each act directly on app state. The
 * debug-mode switch sets the IM SDK mode and a cached flag, and the UE switch calls into g.a.a.a_2
 * and stores its own flag. The remaining buttons open debug screens, rewrite the cached device id,
 * clear caches or fire a local test push. Both flags live in the "591hk_cache_debug" cache, so
 * each switch is restored from it on the next visit. Toggling the debug mode sets
 * debugModeChanged, and onDestroy then wipes the "hk591new" cache and restarts the app.
 */
package com.lanvavio.android.hk591new.ui.developer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.service.fcm.notice.PushNotifier;
import com.lanvavio.android.hk591new.ui.stats.SaleStats;
import com.lanvavio.android.hk591new.ui.house.record.cache.HouseRecordCache;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.im.core.ImSdk;
import com.valtavik.fast.utils.RandomUtils;
import com.valtavik.fast.utils.ScreenUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 开发者选项的界面
 */
public class DeveloperOptionsActivity extends BaseAppCompatActivity {

    /**
     * Set once the debug switch is toggled and never reset. Turning it on and back off still
     * counts, so leaving the screen restarts the app.
     */
    private boolean debugModeChanged = false;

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
        setContentView(R.layout.activity_developer_options);
        View topView = findViewById(R.id.top_view);
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        LinearLayout layout = findViewById(R.id.top_bar_layout);
        layout.setVisibility(View.GONE);

        SwitchCompat modeSwitch = findViewById(R.id.debug_model_switch);

        Log.d("TestD","当前的模式 = " + CacheManager.get("591hk_cache_debug").getBoolean("is_open_debug_model"));

        // The stored state is applied before the listener is attached, so opening the screen does
        // not mark the mode as changed.
        modeSwitch.setChecked(CacheManager.get("591hk_cache_debug").getBoolean("is_open_debug_model"));

        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                debugModeChanged = true;
                // The IM SDK flag and the cached flag are written together, so the SDK setting
                // matches what the switch shows the next time the screen opens.
                if (isChecked) {
                    //测试模式
                    ImSdk.Config.setDebugMode(true);

                    CacheManager.get("591hk_cache_debug").putBoolean("is_open_debug_model",true);
                } else {
                    //正式模式
                    ImSdk.Config.setDebugMode(false);

                    CacheManager.get("591hk_cache_debug").putBoolean("is_open_debug_model",false);
                }
            }
        });

        SwitchCompat ueSwitch = findViewById(R.id.ue_switch);

        ueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Passes 96 dp, converted to pixels for the current screen density.
                    g.a.a.a_2.b(ScreenUtils.dp2px(96.0F));

                    CacheManager.get("591hk_cache_debug").putBoolean("open_ue_tool",true);
                }else{
                    g.a.a.a_2.a();

                    CacheManager.get("591hk_cache_debug").putBoolean("open_ue_tool",false);
                }
            }
        });

        // Unlike the debug switch, this one is restored after its listener is attached. When the
        // stored flag is true, the change from unchecked fires the listener, which calls
        // g.a.a.a_2.b again and rewrites the same flag.
        ueSwitch.setChecked(CacheManager.get("591hk_cache_debug").getBoolean("open_ue_tool"));


        findViewById(R.id.debug_web_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, DebugWebActivity.class));
            }
        });

        findViewById(R.id.down_distribution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download page in whatever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("https://www.pgyer.com/YOUR_APP_KEY");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_test_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTestPush();
            }
        });

        findViewById(R.id.more_info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MoreInfoActivity.class));
            }
        });

        findViewById(R.id.system_info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openSystemInfo(context);
            }
        });

        findViewById(R.id.redo_sole_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.get("hk591new").remove("is_new_device");
                // Drops is_new_device from the "hk591new" cache. It then stores a new id made of a
                // fixed prefix followed by 12 characters from RandomUtils.randomString.
                CacheManager.get("SoleIdCache").putString("sole_id", "300000000-0000-0000-0000-" + RandomUtils.randomString(12));
                ToastUtils.show("已随机生成新的设备号！");
            }
        });

        findViewById(R.id.re_sole_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.get("hk591new").remove("is_new_device");
                // Same as the button above, but it stores an empty sole_id instead of a random
                // one.
                CacheManager.get("SoleIdCache").putString("sole_id", "");
                ToastUtils.show("重置恢复旧设备号成功！");
            }
        });

        findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stats events, three CacheManager caches and HouseRecordCache. The
                // "591hk_cache_debug" flags and the SoleIdCache entry are left untouched.
                SaleStats.INSTANCE.clearEvents();

                CacheManager.get("IHouseRDialog").clear();
                CacheManager.get("SaleSelectCache").clear();
                CacheManager.get("hk591new").clear();
                HouseRecordCache.getInstance().clear();

                // nextInt(1800) gives 0 to 1799, so the new report interval lies between 1800 and
                // 3599.
                SaleStats.INSTANCE.setReportInterval((new Random().nextInt(1800) + 1800));

                ToastUtils.show("清空缓存成功！");
            }
        });

        LinearLayout sale_test_ll = findViewById(R.id.sale_test_ll);
        // The entry is forced visible here, whatever the layout declares.
        sale_test_ll.setVisibility(View.VISIBLE);

        sale_test_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SaleHouseListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("browse_from","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Runs as the activity is torn down. If the debug mode was toggled, the "hk591new" cache
        // is wiped and the app restarts, so the new mode takes effect from a fresh start.
        super.onDestroy();

        if (debugModeChanged){
            CacheManager.get("hk591new").clear();
            BaseApplication.getInstance().restartApp();
        }
    }

    /**
     * 测试模拟Push推送消息
     */
    private void sendTestPush() {
        // Builds a fixed payload and hands it straight to PushNotifier, so the notification is
        // shown locally without any server round trip.
        Map<String, String> pushMap = new HashMap<>();

        // json_extras is itself a JSON array of key/value objects carrying title, push_source 5
        // and url, sent alongside the flat top-level fields.
        pushMap.put("json_extras", "[{\"value\":\"推薦筍盤\",\"key\":\"title\"},{\"value\":5,\"key\":\"push_source\"},{\"value\":\"/api/mailPaper/getPushList?registration_id=\",\"key\":\"url\"}]");
        pushMap.put("device", "4");
        pushMap.put("priority", "high");
        pushMap.put("url", "/api/mailPaper/getPushList?registration_id=");
        pushMap.put("body", "推薦一款非常棒的筍盤給您喲~");
        pushMap.put("page", "6");
        pushMap.put("constraint_push", "1");
        pushMap.put("title", "示例地產(香港)");
        pushMap.put("notice_style", "1");

        PushNotifier.getInstance().handlePush(getApplicationContext(), pushMap);
    }
}
