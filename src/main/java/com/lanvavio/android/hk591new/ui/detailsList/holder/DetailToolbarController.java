/*
 * Drives the house detail screen's top bar: the status bar strip, the toolbar with its back arrow,
 * the price/address title and the share, favorite and chat menu icons. The constructor wires the
 * views once; loadHeadInfo supplies the house and header texts; bindMenu captures the menu items;
 * updateTitleAlpha switches the light and dark looks as the page moves. The fields whiteIcons,
 * isFavorite and hasUnreadMessage are shared state that every icon-painting method reads, so icons
 * keep the current theme whenever they are redrawn. Tapping favorite runs FavoriteTask off the
 * main thread, which changes the local record, reports the outcome and repaints the favorite icon.
 * Icon updates do nothing until bindMenu has run, and sharing or favoriting needs a house from
 * loadHeadInfo first.
 */
package com.lanvavio.android.hk591new.ui.detailsList.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;

import org.json.JSONObject;

/**
 * 詳情列表頁面  頭部控制器
 */

public class DetailToolbarController {

    /**
     * Host screen; every view here is looked up in its layout, and it is the context for DAO,
     * dialogs and navigation.
     */
    private AppCompatActivity activity = null;
    private Toolbar toolbar = null;

    /**
     * Filled by bindMenu in menu order; all icon code treats index 0 as share, 1 as favorite and 2
     * as chat, so the menu resource must keep that order.
     */
    private MenuItem[] menuItems;

    /**
     * Cached favorite state, re-read from HouseRecordDao by refreshFavIcon when a house is known
     * and reused by applyIconTheme without a new query.
     */
    private boolean isFavorite = false;
    /**
     * 是否有未读消息
     */
    private boolean hasUnreadMessage = false;
    /**
     * True selects the light icon drawables, false the dark ones; only applyIconTheme sets it, and
     * the refresh methods read it so later repaints keep the current look.
     */
    private boolean whiteIcons = false;

    /**
     * Last started toggle task, kept so that a tap while it is still running is ignored.
     */
    private FavoriteTask favoriteTask = null;
    /**
     * Stored only by loadHeadInfo with a non-null argument; while null, sharing and favoriting are
     * skipped and goBack sends no channelId.
     */
    private House house = null;
    private SearchFilterHelper helper = null;

    /**
     * Passed to DetailReporter.sendChatRequest after a favorite is added successfully.
     */
    private CacheStore detailInfo = null;

    //起始页
    private String fromPage;

    private TextView priceText;
    private TextView addressText;
    private LinearLayout titleLayout;
    private LinearLayout headLayout;
    private View statusBarView;


    /**
     * The layout must contain v_status_bar, toolbar and ll_detail_head_title, since those lookups
     * are used without null checks; the price, address and head views are checked where used.
     */
    public DetailToolbarController(AppCompatActivity activity, CacheStore detailInfo, String fromPage) {
        this.activity = activity;
        this.detailInfo = detailInfo;
        this.fromPage = fromPage;

        helper = new SearchFilterHelper(this.activity);
        statusBarView = this.activity.findViewById(R.id.v_status_bar);
        // On API 21 and later the placeholder view is shown and given the status bar height by
        // WindowUtils; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this.activity, statusBarView);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) this.activity.findViewById(R.id.toolbar);
        this.activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed just above.
        this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.left_arrow_icon);
        // Routes the arrow through goBack so the app-link case opens the list screen as well.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // menuListener is a field initializer, which Java runs before this constructor body, so it
        // is already set here.
        toolbar.setOnMenuItemClickListener(menuListener);

        priceText = (TextView) this.activity.findViewById(R.id.tv_detail_head_price);
        addressText = (TextView) this.activity.findViewById(R.id.tv_detail_head_address);
        titleLayout = (LinearLayout) this.activity.findViewById(R.id.ll_detail_head_title);
        // Hidden at start; only updateTitleAlpha with dragUp false makes it visible.
        titleLayout.setVisibility(View.GONE);

        headLayout = (LinearLayout) this.activity.findViewById(R.id.ll_detail_head);
    }

    /**
     * true makes the strip transparent so the header behind shows through; false paints it with
     * the primary dark color. Does nothing on a missing view.
     */
    private void applyStatusBarStyle(boolean overlay) {
        if (statusBarView == null) {
            return;
        }
        if (overlay) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            statusBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
        }
    }


    /**
     * Reads status, then data.files.addressStr.text and data.files.priceAddressStr.text; any
     * status other than "1" leaves the texts as they were. An exception anywhere in parsing is
     * swallowed, and the house stored beforehand stays stored.
     */
    public void loadHeadInfo(String info, House house) {
        try {
            // A null house keeps the one stored earlier instead of clearing it.
            if (house != null)
                this.house = house;
            JSONObject data = JsonUtils.toJsonObject(info);
            if(JsonUtils.getString(data, "status").equals("1")){
                JSONObject _data = JsonUtils.getJsonObject(data, "data");

                JSONObject files = JsonUtils.getJsonObject(_data, "files");
                JSONObject address = JsonUtils.getJsonObject(files, "addressStr");
                JSONObject price = JsonUtils.getJsonObject(files, "priceAddressStr");

                String addressStr = JsonUtils.getString(address, "text");
                String priceStr = JsonUtils.getString(price, "text");

                if(addressText != null)
                    addressText.setText(addressStr);
                if(priceText != null)
                    priceText.setText(priceStr);
            }
        }catch (Exception e){}

    }

    /**
     * Re-queries favorite state and unread count and repaints all three icons in the current
     * theme; a no-op before bindMenu.
     */
    public void refreshMenuIcons() {
        refreshFavIcon();
        refreshChatIcon();
        refreshShareIcon();
     }


    /**
     * Copies the items by position, then paints them with the current theme; a null menu keeps any
     * earlier array.
     */
    public void bindMenu(Menu menu) {
        if (menu != null) {
            int count = menu.size();
            menuItems = new MenuItem[count];
            for (int i = 0; i < count; i++) {
                menuItems[i] = menu.getItem(i);
            }

            refreshFavIcon();
            refreshChatIcon();
            refreshShareIcon();
        }
    }

    /**
     * When opened from an app link, HouseListActivity is started first, with fromWhere "app_link"
     * and the house's region as channelId when known, so a list screen takes this one's place; in
     * every case the activity then finishes.
     */
    public void goBack() {
        if (activity != null) {
            if(!TextUtils.isEmpty(fromPage)){
                if(fromPage.equals("app_link")){
                    Intent intent = new Intent();
                    intent.setClass(activity, HouseListActivity.class);
                    Bundle b = new Bundle();
                    b.putString("fromWhere", "app_link");
                    if(house != null) {
                        b.putString("channelId", house.getRegionName());
                    }
                    intent.putExtras(b);

                    activity.startActivity(intent);
                }
            }

            // Skips finish when the activity is already closing, so it is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 更新标题背景的透明度
     */
    public void updateTitleAlpha(boolean dragUp, int alpha) {
        // alpha is the 0–255 opacity of an orange background: red 255, green 105+23 = 128, blue 0;
        // for example alpha 0 leaves the header see-through and 255 makes it solid.
        if(headLayout != null){
            headLayout.setBackgroundColor(Color.argb(alpha, 255, 105+23, 0));
        }
        // dragUp true gives dark icons, a transparent strip, a hidden title and the dark arrow;
        // false gives light icons, the primary-dark strip, the visible title and the light arrow.
        if(dragUp){
            applyIconTheme(false);
            applyStatusBarStyle(true);
            if(titleLayout != null){
                titleLayout.setVisibility(View.GONE);
            }

            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.left_arrow_dark_icon);
            }
        }else{
            applyIconTheme(true);
            applyStatusBarStyle(false);
            if(titleLayout != null){
                titleLayout.setVisibility(View.VISIBLE);
            }

            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.left_arrow_icon);
            }
        }
    }

    /**
     * Index 0 depends only on the theme, not on any house state.
     */
    private void refreshShareIcon() {
        if (this.menuItems != null && this.menuItems.length > 0 && this.menuItems[0] != null) {
            if (this.whiteIcons) {
                this.menuItems[0].setIcon(R.drawable.share_icon);
            } else {
                this.menuItems[0].setIcon(R.drawable.share_dark_icon);
            }
        }
    }

    /**
     * When a house is known the favorite flag is re-read from the DAO on the calling thread;
     * without one the cached isFavorite decides. A favorited house uses the un-fav drawables.
     */
    private void refreshFavIcon() {
        if (this.menuItems != null && this.menuItems.length > 1 && this.menuItems[1] != null) {
            if (house != null) {
                isFavorite = HouseRecordDao.getInstance(activity).isFavorite(house);
            }
            if (isFavorite) {
                if (this.whiteIcons) {
                    this.menuItems[1].setIcon(R.drawable.unfav_icon);
                } else {
                    this.menuItems[1].setIcon(R.drawable.un_fav_dark_icon);
                }
            } else {
                if (this.whiteIcons) {
                    this.menuItems[1].setIcon(R.drawable.fav_icon);
                } else {
                    this.menuItems[1].setIcon(R.drawable.fav_dark_icon);
                }
            }
        }
    }

    private void refreshChatIcon() {
        if (this.menuItems != null && this.menuItems.length > 2 && this.menuItems[2] != null) {
            // The count is queried on every refresh; the result is cached in hasUnreadMessage so
            // applyIconTheme can choose the marked icon without querying again.
            int count = UnreadMessageManager.getInstance(activity).getTotalUnreadCount2();
            if (count > 0) {
                this.hasUnreadMessage = true;
                if (this.whiteIcons) {
                    this.menuItems[2].setIcon(R.drawable.ic_message_mark_white_24dp);
                } else {
                    this.menuItems[2].setIcon(R.drawable.icon_detail_chat_dark_mark);
                }
            } else {
                this.hasUnreadMessage = false;
                if (this.whiteIcons) {
                    this.menuItems[2].setIcon(R.drawable.ic_message_white_24dp);
                } else {
                    this.menuItems[2].setIcon(R.drawable.icon_detail_chat_dark);
                }
            }
        }
    }

    /**
     * Stores the theme and repaints each bound item from the cached flags only, with no DAO or
     * unread query; items past index 2 are left untouched.
     */
    private void applyIconTheme(boolean white) {
        this.whiteIcons = white;
        if (menuItems != null) {
            int count = menuItems.length;
            for (int i = 0; i < count; i++) {
                if (menuItems[i] != null) {
                    switch (i) {
                        case 0:
                            if (white) {
                                menuItems[0].setIcon(R.drawable.share_icon);
                            } else {
                                menuItems[0].setIcon(R.drawable.share_dark_icon);
                            }
                            break;
                        case 1:
                            if (isFavorite) {
                                if (white) {
                                    menuItems[1].setIcon(R.drawable.unfav_icon);
                                } else {
                                    menuItems[1].setIcon(R.drawable.un_fav_dark_icon);
                                }
                            } else {
                                if (white) {
                                    menuItems[1].setIcon(R.drawable.fav_icon);
                                } else {
                                    menuItems[1].setIcon(R.drawable.fav_dark_icon);
                                }
                            }
                            break;
                        case 2:
                            if (this.hasUnreadMessage) {
                                if (white) {
                                    menuItems[2].setIcon(R.drawable.ic_message_mark_white_24dp);
                                } else {
                                    menuItems[2].setIcon(R.drawable.icon_detail_chat_dark_mark);
                                }
                            } else {
                                if (white) {
                                    menuItems[2].setIcon(R.drawable.ic_message_white_24dp);
                                } else {
                                    menuItems[2].setIcon(R.drawable.icon_detail_chat_dark);
                                }
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * Always returns true, so every menu click, including unknown ids, is treated as handled.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_chat:
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, MessageActivity.class);
                        Bundle b = new Bundle();
                        b.putString("fromWhere", "rs_detail");
                        intent.putExtras(b);

                        activity.startActivity(intent);
                        AnalyticsTracker.trackDetailPage("其他操作", "消息");
                    }
                    break;
                case R.id.action_fav:
                    // A new task is created only if none exists or the previous one is pending or
                    // finished; an AsyncTask instance can run only once, so each toggle needs a
                    // fresh one.
                    if (favoriteTask == null || favoriteTask.getStatus() != AsyncTask.Status.RUNNING) {
                        favoriteTask = new FavoriteTask();
                        // From HONEYCOMB on, the thread pool lets the task run alongside other
                        // AsyncTasks instead of queueing on the serial executor. The empty array
                        // is unused; the task reads the outer house field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new House[0]);
                        } else {
                            favoriteTask.execute(new House[0]);
                        }
                    }
                    break;
                case R.id.action_share:
                    // Needs a house from loadHeadInfo; without one the tap does nothing visible.
                    if (helper != null && house != null) {
                        helper.shareHouse(house);

                        AnalyticsTracker.trackDetailPage("其他操作", "分享");
                    }
                    break;
            }

            return true;
        }
    };

    private void showFavSuccessDialog() {
        // Skipped when the activity is finishing, so no dialog is attached to a closing window.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle("收藏成功")
                    .setPositiveButton("繼續搵屋", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("查看心水樓盤", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the saved-houses screen with listId "01".
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            intent.setClass(activity, UserHouseActivity.class);
                            b.putString("listId", "01");
                            intent.putExtras(b);

                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Toggles the outer house's favorite: the background step reads the current state, picks add
     * or remove, records the direction in adding and returns the add result string, or null for a
     * removal or when activity or house is missing.
     */
    private class FavoriteTask extends AsyncTask<House, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the later main-thread read.
         */
        private boolean adding = false;

        @Override
        protected String doInBackground(House... params) {
            String result = null;
            if (activity != null && house != null) {
                // Stays "0" when offline or logged out; otherwise becomes the current time in
                // whole seconds when the JSON status is "1", e.g. 12,345,678 ms gives "12345".
                String tag = "0";
                // Read again here instead of using the cached isFavorite, which may be out of
                // date.
                boolean isFav = HouseRecordDao.getInstance(activity).isFavorite(house);
                adding = !isFav;
                boolean isLogin = BaseApplication.getInstance().isLogin();
                // The request step runs only with both a network connection and a login; otherwise
                // only the local record changes, with tag "0".
                if (NetworkUtils.isNetworkAvailable(activity) && isLogin) {
                    // Already favorited selects the delete URL, otherwise the add URL; both carry
                    // the access token, timestamp=0, the house code, the region as type and the
                    // code suffix as post_id, and are then signed.
                    String url = isFav ? ApiUrls.delFavoriteUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&timestamp=0&houseId=" + house.getHouseCode() + "&type=" + house.getRegionName()+"&post_id="+house.getHouseCodeSuffix() : ApiUrls.addFavoriteUrl +
                            "&access_token="
                            + BaseApplication.getInstance().getUserInfo().getAccessToken()
                            + "&timestamp=0&houseId="
                            + house.getHouseCode() + "&type=" + house.getRegionName()+"&post_id="+house.getHouseCodeSuffix();
                    url = SignatureUtils.sign(url);
                    String response = url;
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject obj = JsonUtils.toJsonObject(response);
                        if (JsonUtils.getString(obj, "status").equals("1")) {
                            tag = "" + System.currentTimeMillis() / 1000;
                        } else {
                            tag = "0";
                        }
                    }
                }

                // The local record changes in the direction chosen above whether or not the
                // request step ran; only the add returns a result string.
                if (!isFav) {
                    result = HouseRecordDao.getInstance(activity).addFavorite(house, tag);
                } else {
                    HouseRecordDao.getInstance(activity).removeFavorite(house, tag);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (activity != null && house != null) {
                // The direction chosen before the toggle decides: an add reports its result,
                // whether or not the house was kept; otherwise it was a removal.
                if (adding) {
                    // An empty or null result shows nothing; "isSucc", "isExist" and "isMaxNum"
                    // each get their own response, and any other string gets the failure toast.
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("isSucc")) {
                            showFavSuccessDialog();

                            if (detailInfo != null) {
                                DetailReporter.sendChatRequest(activity, detailInfo, house);
                            }

                            // Reports "1" for an add here, while a removal reports "0" below.
                            DetailReporter.reportFavCount(house, "1");
                            AnalyticsTracker.trackDetailPage("收藏操作", "收藏成功");
                        } else if (result.equals("isExist")) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_fav_used), 2);
                        } else if (result.equals("isMaxNum")) {
                            // The limit message is filled with the number "250".
                            String tip = String.format(activity.getResources().getString(R.string.house_detail_tip_fav_max), "250");
                            ToastUtils.showShort(activity, tip, 2);
                        } else {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_fav_fail), 2);
                        }
                    }
                } else {
                    DetailReporter.reportFavCount(house, "0");
                    ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_unfav_success), 2);
                    AnalyticsTracker.trackDetailPage("收藏操作", "取消收藏");
                }
            }
            // Runs outside the guard so the icon is repainted after every task; it reflects the
            // DAO when a house is known and the cached flag otherwise.
            refreshFavIcon();
        }
    }

}
