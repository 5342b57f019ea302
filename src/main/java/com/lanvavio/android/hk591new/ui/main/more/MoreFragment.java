/*
 * Shows the More tab, a list whose rows open notifications, the store page, feedback, a share
 * sheet, a cache clear and an about page, each logged to analytics after it acts. The fragment is
 * kept as a static singleton and holds on to its inflated root view across view destruction.
 * onCreateView therefore inflates and wires listeners only once, and later calls hand back the
 * same view. onDestroyView detaches that retained view from its old parent, and onDestroy clears
 * the singleton so the next getInstance makes a new fragment.
 */
package com.lanvavio.android.hk591new.ui.main.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.GlideApp;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppUtils;
import com.lanvavio.android.hk591new.util.CacheCleaner;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.FeedbackActivity;
import com.lanvavio.android.hk591new.ui.NotifyActivity;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;

    private static MoreFragment instance;

    /**
     * Opened again on each onCreate against the application object rather than the activity.
     */
    private CacheStore cacheDebugHelper;

    public static MoreFragment getInstance() {
        if (instance == null) instance = new MoreFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheDebugHelper = new CacheStore("591hk_cache_debug", BaseApplication.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once per fragment instance; on a later call the retained view is
        // returned and initViews is not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_more, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        View statusBarView = rootView.findViewById(R.id.v_status_bar);
        // On Lollipop and above a placeholder view is sized to the status bar height so content
        // starts below it; older releases hide it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(getContext(), statusBarView);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.ll_more_notice).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_score).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_delete).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_about_we).setOnClickListener(this);

        TextView headerTitle = (TextView) rootView.findViewById(R.id.head_title_tv);
        styleTitle(headerTitle);
        headerTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so normal long-click handling
                // goes on.
                return false;
            }
        });
    }

    private void styleTitle(TextView titleText) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more_notice:
                startActivity(new Intent(getContext(), NotifyActivity.class));
                AnalyticsTracker.trackMore("通知", "通知");
                break;
            case R.id.ll_more_score:
                AppUtils.INSTANCE.openInGooglePlay(getContext(), getContext().getPackageName());
                AnalyticsTracker.trackMore("喜歡Listings", "喜歡Listings");
                break;
            case R.id.ll_more_feedback:
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                AnalyticsTracker.trackMore("留言反饋", "留言反饋");
                break;
            case R.id.ll_more_share:
                // Any exception while building or starting the share chooser is swallowed, and
                // then the analytics event is not sent.
                try {
                    final String filePathTitle = getResources().getString(R.string.more_text_share_to);
                    String fileUrl = "https://www.listings.example/Public/app/android/app.latest.apk";
                    // The share text is a resource format string with the APK download link filled
                    // in as its argument.
                    String filePathContent = String.format(getResources().getString(R.string.more_text_share_text), fileUrl);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.more_text_share_subject));
                    send.putExtra(android.content.Intent.EXTRA_TEXT, filePathContent);
                    send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(send, filePathTitle));
                    AnalyticsTracker.trackMore("推薦好友", "推薦好友");
                } catch (Exception ignored) {
                }
                break;
            case R.id.ll_more_delete:
                try {
                    // The web view cache and CacheCleaner's Glide cache are cleared first, on the
                    // calling thread.
                    WebViewCacheInterceptorInst.getInstance().clearCache();
                    CacheCleaner.getInstance().clearGlideCache();
                    // On the main thread the disk clear moves to a new thread, so the success
                    // toast shows before that clear finishes. Off the main thread it runs inline
                    // and finishes first.
                    if (Looper.myLooper() == Looper.getMainLooper()) {//判断是否在主线程
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GlideApp.getRequestManager(BaseApplication.getInstance()).clearDiskCache(); //清理磁盘缓存, 需要在子线程中执行
                            }
                        }).start();
                    } else {
                        GlideApp.getRequestManager(BaseApplication.getInstance()).clearDiskCache();//清理磁盘缓存, 需要在子线程中执行
                    }
                    System.gc();
                    ToastUtils.showShort(getContext(), "清除緩存成功！", 2);
                    AnalyticsTracker.trackMore("清除緩存", "清除緩存");
                } catch (Exception ignored) {
                }
                break;
            case R.id.ll_more_about_we:
                Intent aboutWeIntent = new Intent();
                aboutWeIntent.setClass(getContext(), BrowserActivity.class);
                Bundle bundle = new Bundle();
                // The about page is a local HTML asset. isHideToolBar is passed as the string 1,
                // not as a boolean.
                bundle.putString("url", "file:///android_asset/html/about.html");
                final String assetTitle = getResources().getString(R.string.about_us_header_title);
                bundle.putString("title", assetTitle);
                bundle.putString("isHideToolBar", "1");
                aboutWeIntent.putExtras(bundle);
                startActivity(aboutWeIntent);
                AnalyticsTracker.trackMore("關於我們", "關於我們");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            // A view can have only one parent. Removing the retained root here lets the next
            // onCreateView add it to a new container without an error (AndroidX may have removed
            // it already).
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
