/*
 * Routes an incoming web link to the matching screen, then closes this screen. onCreate hands the
 * intent's URI to handleLink, which checks the host first and then the path. Each branch builds an
 * Intent, fills its extras and starts a list, detail, new-property, news or splash screen, logging
 * an AppLink analytics event along the way. A missing URI, an empty host or any exception thrown
 * by handleLink falls back to SplashActivity. onCreate logs the entry events and calls finish()
 * whichever route was taken.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.umeng.analytics.MobclickAgent;

public class AppLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set. This activity never sets a layout because it
        // finishes inside onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 跳转Activity显示的数据
        Uri uri = getIntent().getData();
        // A launch without a data URI, such as an explicit start, has nothing to route and goes to
        // the splash screen.
        if (uri != null) {
            try {
                handleLink(uri);
            } catch (Exception e) {
                Intent launchIntent = new Intent( getApplication(), SplashActivity.class);
                startActivity(launchIntent);
            }
        } else {
            Intent launchIntent = new Intent( getApplication(), SplashActivity.class);
            startActivity(launchIntent);
        }

        //统计
        MobclickAgent.onEvent(this, "AppLink","enter");
        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App入口", "进入App");
        // Whatever the route started, this screen leaves the back stack.
        finish();
    }

    /**
     * Dispatches on exact host matches against five hosts. A non-empty host that matches none of
     * them starts nothing and logs no routing event, and onCreate still finishes the activity.
     * Uri.getPath excludes the query and fragment, so "?x=1" never affects which path branch is
     * chosen.
     */
    private void handleLink(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();

        if (!TextUtils.isEmpty(host)) {
            // String.equals is exact, so a host that differs in case or subdomain skips this
            // branch and is tested against the remaining hosts.
            if (host.equals("www.property-listings.example")) {
                if (!TextUtils.isEmpty(path)) {

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        // Only these two paths are recognised on this host. Every other non-empty
                        // path also goes to the splash screen.
                        if (path.equals("/home/touch/touch/t/mobile")) {

                            Intent launchIntent = new Intent(getApplication(), SplashActivity.class);
                            startActivity(launchIntent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入启动页");

                        } else if (path.equals("/community-list.html")) {

                            // 小区列表
                            intent.setClass(getApplication(), HouseListActivity.class);
                            // channelId "1" is the value every rent-list route passes to
                            // HouseListActivity. The sale host passes "2".
                            bundle.putString("channelId", "1");
                            bundle.putString("fromWhere", "app_link");
                            intent.putExtras(bundle);
                            startActivity(intent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入屋苑");

                        } else {
                            Intent launchIntent = new Intent(getApplication(), SplashActivity.class);
                            startActivity(launchIntent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入启动页");
                        }

                } else {
                    Intent launchIntent = new Intent(getApplication(), SplashActivity.class);
                    startActivity(launchIntent);

                    AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入启动页");
                }
            } else if (host.equals("rent.property-listings.example")) {
                // 租房列表
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(path)) {
                    // The root path is the only rent route that omits the "fromWhere" extra.
                    if (path.equals("/")) {
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "1");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                    } else if (path.equals("/house-rentSale-1-0-0-0-0.html")){
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "1");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                    } else if (path.equals("/house-rentSale-2-0-0-0-0.html")){
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "1");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                    } else if (path.equals("/house-rentSale-3-0-0-0-0.html")){
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "1");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                    } else if (path.contains("/rent-detail-")){
                        try {
                            String houseCode = path.replace("/rent-detail-","").replace(".html","");
                            // The DetailStateStore flag decides whether a detail link opens the
                            // pager-style list screen or the single detail screen. Both receive
                            // the same extras.
                            intent.setClass(getApplication(),DetailStateStore.getInstance(getApplication()).isJumpDetailList() ? HouseDetailListActivity.class:HouseDetailActivity .class);
                            House house = new House();
                            // The "R" prefix marks a rent listing, and the sale branch uses "S".
                            // The activity receives only the code inside an otherwise empty House.
                            house.setHouseCode("R" + houseCode);
                            bundle.putSerializable("house", house);
                            bundle.putString("fromWhere","app_link");
                            intent.putExtras(bundle);
                            startActivity(intent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋详情");
                        } catch (Exception e){
                            intent.setClass(getApplication(), HouseListActivity.class);
                            bundle.putString("channelId", "1");
                            bundle.putString("fromWhere", "app_link");
                            intent.putExtras(bundle);
                            startActivity(intent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                        }

                    } else {
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "1");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                    }
                } else {
                    intent.setClass(getApplication(), HouseListActivity.class);
                    bundle.putString("channelId", "1");
                    bundle.putString("fromWhere", "app_link");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入租屋列表");
                }
            } else if (host.equals("sale.property-listings.example")) {
                // 买卖列表
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(path)) {
                    if (path.equals("/")){
                        intent.setClass(getApplication(), HouseListActivity.class);
                        // Sale routes pass channelId "2" and, unlike the rent root, always set
                        // "fromWhere".
                        bundle.putString("channelId", "2");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                    } else if (path.equals("/house-rentSale-2-0-0-0-0.html")) {
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "2");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                    } else if (path.equals("/house-rentSale-3-0-0-0-0.html")){
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "2");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                    } else if (path.contains("/sale-detail-")){
                        try {
                            // replace(".html", "") leaves any other suffix in the code.
                            // "/sale-detail-678" without an extension still yields "678".
                            String houseCode = path.replace("/sale-detail-","").replace(".html","");
                            intent.setClass(getApplication(),DetailStateStore.getInstance(getApplication()).isJumpDetailList() ? HouseDetailListActivity.class:HouseDetailActivity .class);
                            House house = new House();
                            house.setHouseCode("S" + houseCode);
                            bundle.putSerializable("house", house);
                            bundle.putString("fromWhere","app_link");
                            intent.putExtras(bundle);
                            startActivity(intent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋详情");
                        } catch (Exception e){
                            intent.setClass(getApplication(), HouseListActivity.class);
                            bundle.putString("channelId", "2");
                            bundle.putString("fromWhere", "app_link");
                            intent.putExtras(bundle);
                            startActivity(intent);

                            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                        }

                    } else {
                        intent.setClass(getApplication(), HouseListActivity.class);
                        bundle.putString("channelId", "2");
                        bundle.putString("fromWhere", "app_link");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                    }
                } else {
                    intent.setClass(getApplication(), HouseListActivity.class);
                    bundle.putString("channelId", "2");
                    bundle.putString("fromWhere", "app_link");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入售屋列表");
                }
            } else if (host.equals("newproperty.property-listings.example")) {
                // 新盘
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(getApplication(), com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.class);
                    // This route ignores the path and always opens the new-property list under the
                    // fixed title.
                    bundle.putString("title", "新盤");
                    bundle.putString("fromWhere","app_link");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入新房屋列表");
                } catch (Exception e) {
                    Intent launchIntent = new Intent(getApplication(), SplashActivity.class);
                    startActivity(launchIntent);

                    AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入启动页");
                }
            } else if (host.equals("news.property-listings.example")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The news route also ignores the path. It passes the full link so the news screen
                // can load that exact page.
                intent.setClass(getApplication(), EstateNewsActivity.class);
                bundle.putString("title", "地產新聞");
                // This screen reads "where_from", not the "fromWhere" key the other routes use.
                bundle.putString("where_from", "app_link");
                bundle.putString("url", "" + uri.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入地产新闻页");
            }
        } else {
            Intent launchIntent = new Intent(getApplication(), SplashActivity.class);
            startActivity(launchIntent);

            AnalyticsTracker.trackEvent("AppLink", "触屏跳转App事件", "进入启动页");
        }
    }
}
