/*
 * Builds the home screen's fixed menu entries in code: a main grid of nine shortcuts and a
 * secondary grid of four map and help links. getChannelItems chooses the set by an int type. Each
 * call builds new HomeItem and Bundle objects, so a caller may change what it gets without
 * touching later results. Every entry is marked as a local icon, so the grid draws them from
 * drawable ids and never reads URL fields.
 */
package com.lanvavio.android.hk591new.ui.main.home.model;

import android.os.Bundle;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.CalculateActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HouseMapActivity;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeItemProvider {

    /**
     * Created on first use with no locking; it holds no state, so any instance gives the same
     * lists.
     */
    private static HomeItemProvider instance;

    public static HomeItemProvider getInstance() {
        if (instance == null) {
            instance = new HomeItemProvider();
        }
        return instance;
    }

    private HomeItemProvider() {
    }

    /**
     * Type 0 gives buildMainItems and type 1 gives buildSecondaryItems. Any other value, such as
     * 2, gives a new empty list, never null, so callers need no null check.
     */
    public List<HomeItem> getChannelItems(int type) {
        if (type == 0) {
            return buildMainItems();
        } else if (type == 1) {
            return buildSecondaryItems();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The order of adds is the order on screen. Extras keys depend on the target: the two listing
     * entries pass channelId as the string 1 or 2, the two posting entries pass postTypeId 1 or 2,
     * and browser-style entries pass url and often title.
     */
    private List<HomeItem> buildMainItems() {
        List<HomeItem> items = new ArrayList<>();
        //租屋
        HomeItem rentItem = new HomeItem();
        Bundle rentExtras = new Bundle();
        rentExtras.putString("channelId", "1");
        rentItem.setTitle("租屋");
        rentItem.setIconResId(R.drawable.icon_home_rent);
        rentItem.setSmallIconResId(0);
        rentItem.setTargetActivity(HouseListActivity.class);
        rentItem.setExtras(rentExtras);
        rentItem.setLocalIcon(true);
        items.add(rentItem);
        //買樓
        HomeItem saleItem = new HomeItem();
        Bundle saleExtras = new Bundle();
        saleExtras.putString("channelId", "2");
        saleItem.setTitle("買樓");
        saleItem.setIconResId(R.drawable.icon_home_sale);
        saleItem.setSmallIconResId(0);
        saleItem.setTargetActivity(HouseListActivity.class);
        saleItem.setExtras(saleExtras);
        saleItem.setLocalIcon(true);
        items.add(saleItem);
        //新盤
        HomeItem newhouseItem = new HomeItem();
        Bundle newhouseExtras = new Bundle();
        // The new-house list gets its title through extras rather than a channel id.
        newhouseExtras.putString("title", "新盤");
        newhouseItem.setTitle("新盤");
        newhouseItem.setIconResId(R.drawable.icon_home_newhouse);
        newhouseItem.setSmallIconResId(0);
        newhouseItem.setTargetActivity(HouseListUnitActivity.class);
        newhouseItem.setExtras(newhouseExtras);
        newhouseItem.setLocalIcon(true);
        items.add(newhouseItem);
        //大灣區
        HomeItem bayareaItem = new HomeItem();
        Bundle bayareaExtras = new Bundle();
        // The bay area entry opens the common browser with its header hidden, a JavaScript
        // interface named webkit, a mode value and an analytics page name.
        bayareaExtras.putString("url", ApiUrls.bayAreaListUrl);
        bayareaExtras.putBoolean("is_show_head", false);
        bayareaExtras.putBoolean("is_app_adapter_liu_hai_screen", false);
        bayareaExtras.putString("java_script_interface_name", "webkit");
        bayareaExtras.putString("ga_first_level_name", "大灣區內嵌頁");
        bayareaExtras.putInt("mode", 1);
        bayareaItem.setTitle("大灣區");
        bayareaItem.setIconResId(R.drawable.icon_home_district);
        bayareaItem.setSmallIconResId(R.drawable.ic_fiber_district);
        bayareaItem.setTargetActivity(CommonBrowserActivity.class);
        bayareaItem.setExtras(bayareaExtras);
        bayareaItem.setLocalIcon(true);
        items.add(bayareaItem);
        //地產新聞
        HomeItem newsItem = new HomeItem();
        Bundle newsExtras = new Bundle();
        newsExtras.putString("title", "地產新聞");
        // The news entry passes a fixed list page URL alongside its title.
        newsExtras.putString("url", "https://news.listings.example/lists.html?aid=342");
        newsItem.setTitle("地產新聞");
        newsItem.setIconResId(R.drawable.icon_home_news);
        newsItem.setSmallIconResId(0);
        newsItem.setTargetActivity(EstateNewsActivity.class);
        newsItem.setExtras(newsExtras);
        newsItem.setLocalIcon(true);
        items.add(newsItem);
        //刊登租盤
        HomeItem publishRentItem = new HomeItem();
        Bundle publishRentExtras = new Bundle();
        publishRentExtras.putString("postTypeId", "1");
        publishRentItem.setTitle("刊登租盤");
        publishRentItem.setIconResId(R.drawable.icon_home_publish_rent);
        publishRentItem.setSmallIconResId(0);
        publishRentItem.setTargetActivity(HousePostKindActivity.class);
        publishRentItem.setExtras(publishRentExtras);
        publishRentItem.setLocalIcon(true);
        items.add(publishRentItem);
        //刊登售盤
        HomeItem publishSaleItem = new HomeItem();
        Bundle publishSaleExtras = new Bundle();
        publishSaleExtras.putString("postTypeId", "2");
        publishSaleItem.setTitle("刊登售盤");
        publishSaleItem.setIconResId(R.drawable.icon_home_publish_sale);
        publishSaleItem.setSmallIconResId(0);
        publishSaleItem.setTargetActivity(HousePostKindActivity.class);
        publishSaleItem.setExtras(publishSaleExtras);
        publishSaleItem.setLocalIcon(true);
        items.add(publishSaleItem);
        //按揭稅費
        HomeItem loanItem = new HomeItem();
        Bundle loanExtras = new Bundle();
        // The loan calculator receives money as the int 100.
        loanExtras.putInt("money", 100);
        loanItem.setTitle("按揭/稅費");
        loanItem.setIconResId(R.drawable.icon_home_loan);
        loanItem.setSmallIconResId(0);
        loanItem.setTargetActivity(LoansCalculateActivity.class);
        loanItem.setExtras(loanExtras);
        loanItem.setLocalIcon(true);
        items.add(loanItem);
        // 物業估值
        HomeItem homeEvaluateItem = new HomeItem();
        // The valuation and price entries still get an empty Bundle, so getExtras returns non-null
        // for every entry built here.
        Bundle homeEvaluateExtras = new Bundle();
        homeEvaluateItem.setTitle("物業估值");
        homeEvaluateItem.setIconResId(R.drawable.ic_home_evaluate);
        homeEvaluateItem.setSmallIconResId(0);
        homeEvaluateItem.setTargetActivity(CalculateActivity.class);
        homeEvaluateItem.setExtras(homeEvaluateExtras);
        homeEvaluateItem.setLocalIcon(true);
        items.add(homeEvaluateItem);
        //查成交
        HomeItem priceItem = new HomeItem();
        Bundle priceExtras = new Bundle();
        priceItem.setTitle("查成交");
        priceItem.setIconResId(R.drawable.icon_home_price);
        priceItem.setSmallIconResId(0);
        priceItem.setTargetActivity(PriceActivity.class);
        priceItem.setExtras(priceExtras);
        priceItem.setLocalIcon(true);
        items.add(priceItem);
        return items;
    }

    /**
     * The help URLs are built at call time from the current app version and the signed-in user's
     * access token. The list must be built again after a login change to carry the new token, and
     * getUserInfo has to return non-null whenever this runs.
     */
    private List<HomeItem> buildSecondaryItems() {
        List<HomeItem> items = new ArrayList<>();
        //地圖搵屋
        HomeItem houseMapItem = new HomeItem();
        Bundle houseMapExtras = new Bundle();
        houseMapItem.setTitle("地圖搵屋");
        houseMapItem.setIconResId(R.drawable.icon_home_map_blue);
        houseMapItem.setSmallIconResId(0);
        houseMapItem.setTargetActivity(HouseMapActivity.class);
        houseMapItem.setExtras(houseMapExtras);
        houseMapItem.setLocalIcon(true);
        items.add(houseMapItem);
        //如何繳費
        HomeItem howPaymentItem = new HomeItem();
        Bundle howPaymentExtras = new Bundle();
        // The path segment is already percent-encoded, while the version and token are appended as
        // they are.
        String paymentUrl = "https://help.listings.example/category/29/%E4%BB%98%E6%AC%BE%E6%95%99%E5%AD%B8.html?device=android&version=" + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
        howPaymentExtras.putString("url", paymentUrl);
        howPaymentExtras.putString("title", "如何繳費");
        howPaymentItem.setTitle("如何繳費");
        howPaymentItem.setIconResId(R.drawable.icon_home_how_payment);
        howPaymentItem.setSmallIconResId(0);
        howPaymentItem.setTargetActivity(BrowserActivity.class);
        howPaymentItem.setExtras(howPaymentExtras);
        howPaymentItem.setLocalIcon(true);
        items.add(howPaymentItem);
        //如何刊登
        HomeItem howPublishItem = new HomeItem();
        Bundle howPublishExtras = new Bundle();
        String postUrl = "https://help.listings.example/index.php?action=artikel&cat=29&id=173&artlang=tw&device=android&version=" + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
        howPublishExtras.putString("url", postUrl);
        // The browser page title differs from the grid label for this entry.
        howPublishExtras.putString("title", "刊登教學");
        howPublishItem.setTitle("如何刊登");
        howPublishItem.setIconResId(R.drawable.icon_home_how_publish);
        howPublishItem.setSmallIconResId(0);
        howPublishItem.setTargetActivity(BrowserActivity.class);
        howPublishItem.setExtras(howPublishExtras);
        howPublishItem.setLocalIcon(true);
        items.add(howPublishItem);
        //收費標準
        HomeItem standardItem = new HomeItem();
        Bundle standardExtras = new Bundle();
        String standardUrl = "https://www.listings.example/home/help/newcharge?device=android&version=" + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
        standardExtras.putString("url", standardUrl);
        standardExtras.putString("title", "收費標準");
        standardItem.setTitle("收費標準");
        standardItem.setIconResId(R.drawable.icon_home_standard);
        standardItem.setSmallIconResId(0);
        standardItem.setTargetActivity(BrowserActivity.class);
        standardItem.setExtras(standardExtras);
        standardItem.setLocalIcon(true);
        items.add(standardItem);
        return items;
    }
}
