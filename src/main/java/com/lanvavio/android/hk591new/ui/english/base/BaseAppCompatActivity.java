/*
 * Base activity for the English screens that wires analytics and page lifecycle tracking into the
 * standard activity callbacks. onCreate takes the application tracker and creates a
 * PageLifecycleHelper, which starts 100 ms later through postDelayedTask. onPause pauses the
 * helper, onResume and onPause forward to MobclickAgent, and onStart and onStop report to
 * GoogleAnalytics. onDestroy clears the AppCacheManager instance.
 */
package com.lanvavio.android.hk591new.ui.english.base;

import android.content.Context;
import android.os.Bundle;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppCacheManager;
import com.lanvavio.android.hk591new.ui.common.helper.PageLifecycleHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.valtavik.fast.activity.FastBaseAppCompatActivity;

public class BaseAppCompatActivity extends FastBaseAppCompatActivity {

    private PageLifecycleHelper lifecycleHelper;

    protected Tracker analyticsTracker;
    protected Context appContext;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition uses the given animation resources
        // instead of the default one.
        overridePendingTransition(2130772036, 2130772032);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this;

        BaseApplication application = (BaseApplication) getApplication();
        analyticsTracker = application.getTracker();
        // 30 * 60 = 1800 seconds, a 30-minute session timeout.
        analyticsTracker.setSessionTimeout(30 * 60);

        lifecycleHelper = new PageLifecycleHelper(this);
        // The helper starts with a delay, so onPause checks for null and may run before the start
        // has fired.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                lifecycleHelper.start();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the instance returned by getInstance, not a per-activity cache; any exception
            // is swallowed so destruction always completes.
            AppCacheManager.getInstance().clear();
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // The tracker settings are reapplied on every start, using the same 1800-second timeout as
        // onCreate.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        tracker.setSessionTimeout(30 * 60);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
