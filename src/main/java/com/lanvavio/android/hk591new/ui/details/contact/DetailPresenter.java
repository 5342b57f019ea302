/*
 * Runs the toolbar and header of the house detail screen. It wires the toolbar into the activity,
 * swaps menu icons, header colour and status bar as the page scrolls, and handles the share,
 * favourite and chat menu actions. Menu items are addressed by position (share 0, favourite 1,
 * chat 2), and icon updates have no effect until bindMenu has captured them. Favourite actions
 * need a house, which updateHeader sets. FavTask changes the server and local favourite records in
 * the background, then shows feedback, reports the change and refreshes the icon on the UI thread.
 */
package com.lanvavio.android.hk591new.ui.details.contact;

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
import com.lanvavio.android.hk591new.ui.details.listener.DetailActionListener;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;

import org.json.JSONObject;

 public class DetailPresenter {
    private ContactBar listener;
    private DetailActionListener detailCallback;
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private View statusBar;
    /**
     * Filled by bindMenu in menu order. Each updater checks the array length before touching its
     * slot.
     */
    private MenuItem[] menuItems;
    /**
     * Cached result of the last favourite lookup. applyIconTheme reads it instead of querying
     * HouseRecordDao again.
     */
    private boolean favorited = false;
    private boolean hasUnreadMessage = false;
    /**
     * Holds the last flag passed to onScrollChanged. True selects the *_detail icon variants, and
     * false selects the *_dark ones.
     */
    private boolean darkMode = false;
    private TextView priceView;
    private TextView addressView;
    private House house = null;
    private LinearLayout titleLayout;
    private LinearLayout headLayout;
    private SearchFilterHelper shareHelper = null;
    private CacheStore userProfile = null;
    private String fromPage;
    /**
     * Set through setLoaded. hideFavMenu does nothing until it is true.
     */
    private boolean loaded = false;
    /**
     * Kept so that a second favourite toggle cannot start while one is still running.
     */
    private FavTask favTask;

    /**
     * Looks up views by id in the activity, so the activity's content view must already be set.
     * The status bar placeholder is shown and sized only on Lollipop and later, and is hidden
     * otherwise.
     */
    public DetailPresenter(AppCompatActivity activity, CacheStore userProfile, String fromPage)
  {
      this.activity = activity;
      this.userProfile = userProfile;
      this.fromPage = fromPage;
      shareHelper = new SearchFilterHelper(this.activity);
      statusBar = this.activity.findViewById(R.id.v_status_bar);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
          statusBar.setVisibility(View.VISIBLE);
        WindowUtils.INSTANCE.applyStatusBarHeight(this.activity, statusBar);
   }
        else
      {
          statusBar.setVisibility(View.GONE);
   }
      toolbar = this.activity.findViewById(R.id.toolbar);
      this.activity.setSupportActionBar(toolbar);
      this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
      toolbar.setNavigationIcon(R.drawable.left_arrow_icon);
      toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
       @Override
       public void onClick(View eView)
        {
            goBack();
      }
     });
      toolbar.setOnMenuItemClickListener(menuListener);
      priceView = this.activity.findViewById(R.id.tv_detail_head_price);
      addressView = this.activity.findViewById(R.id.tv_detail_head_address);
      titleLayout = this.activity.findViewById(R.id.ll_detail_head_title);
      // The compact title starts hidden and becomes visible only when onScrollChanged is called
      // with true.
      titleLayout.setVisibility(View.GONE);
      headLayout = this.activity.findViewById(R.id.ll_detail_head);
 }

    /**
     * Stores the loaded flag and re-checks at once whether the favourite item should be hidden.
     */
    public void setLoaded(boolean b)
  {
      this.loaded = b;
      hideFavMenu();
  }

    /**
     * Hides the favourite item when the local records say the house is not a favourite, and never
     * makes it visible again. It does nothing before loading, or before bindMenu has captured at
     * least two items.
     */
    private void hideFavMenu()
  {
      if (!this.loaded) {
          return;
    }
      if (!HouseRecordDao.getInstance(this.activity).isFavorite(this.house)) {
          if ((menuItems != null) && (menuItems.length > 1) && (menuItems[1] != null)) {
              menuItems[1].setVisible(false);
        }
      }
  }

    public void setListener(ContactBar paramContactBar)
  {
      this.listener = paramContactBar;
  }

    /**
     * Each case runs its action and then notifies detailCallback, even when the action itself was
     * skipped because the house, helper or activity was missing or a toggle was running. Every
     * item id returns true, including ids not listed here.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener()
 {
    @Override
    public boolean onMenuItemClick(MenuItem item)
  {
      switch (item.getItemId())
    {
        case R.id.action_share:
        if ((shareHelper != null) && (house != null))
      {
          shareHelper.shareHouse(house);
          AnalyticsTracker.trackDetailPage("其他操作", "分享");
     }
        if (detailCallback != null) {
          detailCallback.setShare();
     }
        break;
        case R.id.action_fav:
        // Only one toggle may run at a time, so two tasks never flip the same record. The task
        // reads house from the presenter, so the empty array argument is never read.
        if ((favTask == null) || (favTask.getStatus() != AsyncTask.Status.RUNNING))
      {
          favTask = new FavTask();
          // From Honeycomb on, AsyncTask.execute runs tasks one after another on a shared
          // executor, so the thread pool executor is requested explicitly.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
              favTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new House[0]);
      }
          else {
              favTask.execute(new House[0]);
      }
      }
        if (detailCallback != null) {
          detailCallback.setCollect();
     }
        break;
        case R.id.action_chat:
        if (activity != null)
      {
          Intent localIntent = new Intent();
          localIntent.setClass(activity, MessageActivity.class);
          Bundle localBundle = new Bundle();
          localBundle.putString("fromWhere", "rs_detail");
          localIntent.putExtras(localBundle);
          activity.startActivity(localIntent);
          AnalyticsTracker.trackDetailPage("其他操作", "消息");
     }
        if (detailCallback != null) {
          detailCallback.onChatClick();
    }
        break;
  }
      return true;
 }
 };
    public void setDetailCallback(DetailActionListener callback){
      detailCallback = callback;
}

    /**
     * Stores the house when one is given, then parses the JSON response. Only status "1" updates
     * the views, taking the address from data.files.addressStr.text and the price from
     * data.files.priceAddressStr.text. Any exception during parsing is swallowed.
     */
    public void updateHeader(String paramString, House paramHouse)
  {
      try{
          if (paramHouse != null) {
              this.house = paramHouse;
        }
          JSONObject localJSONObject1 = JsonUtils.toJsonObject(paramString);
          if (JsonUtils.getString(localJSONObject1, "status").equals("1"))
        {
            JSONObject htmlObject = JsonUtils.getJsonObject(JsonUtils.getJsonObject(localJSONObject1, "data"), "files");
            JSONObject localJSONObject2 = JsonUtils.getJsonObject(htmlObject, "addressStr");
            String str1 = JsonUtils.getString(localJSONObject2, "text");
            String str2 = JsonUtils.getString(JsonUtils.getJsonObject(htmlObject, "priceAddressStr"), "text");
            if (this.addressView != null) {
              this.addressView.setText(str1);
         }
            if (this.priceView != null){
              this.priceView.setText(str2);
       }
     }
  }
      catch (Exception e)
    {
      }}

    /**
     * Re-reads favourite and unread state into the existing menu items. Each updater returns early
     * while menuItems is null.
     */
    public void refreshMenu()
  {
      updateFavIcon();
      updateChatIcon();
      updateShareIcon();
}

    /**
     * Copies the menu items by position so later updates can use fixed indexes. A null menu keeps
     * the previous array.
     */
    public void bindMenu(Menu menu)
  {
      if (menu != null)
    {
      int cnt = menu.size();
      menuItems = new MenuItem[cnt];
      for (int i = 0; i < cnt; i++){
      menuItems[i] = menu.getItem(i);
  }
      updateFavIcon();
      updateChatIcon();
      updateShareIcon();
 }
  }

    /**
     * When fromPage is "app_link", starts HouseListActivity before finishing, passing the house's
     * region as channelId when a house is set. Any other fromPage, including null or empty, only
     * finishes the activity, unless it is already finishing.
     */
    public void goBack()
    {
        Intent localIntent;
        Bundle localBundle;
        if (activity != null){
            if (!TextUtils.isEmpty(fromPage)) {
                if (fromPage.equals("app_link")) {
                    localIntent = new Intent();
                    localIntent.setClass(activity, HouseListActivity.class);
                    localBundle = new Bundle();
                    localBundle.putString("fromWhere", "app_link");
                    if (house != null) {
                        localBundle.putString("channelId", house.getRegionName());
                    }
                    localIntent.putExtras(localBundle);
                    activity.startActivity(localIntent);
                }
            }
        if (!activity.isFinishing()){
            activity.finish();
      }
      }
}

    public void setHeadVisible(boolean b)
  {
      if (headLayout == null) {
          return;
    }
      // The flag is inverted here: true hides the head layout and false shows it.
      headLayout.setVisibility(b ? View.GONE : View.VISIBLE);
  }
    /**
     * 根据传入的透明度改变标题栏背景颜色，并切换图标
     */
  public void onScrollChanged(boolean flag, int paramInt)
  {
      if (headLayout != null) {
          // paramInt is the alpha over the fixed RGB 255,128,0 and is expected to be between 0 and
          // 255. For example, 128 gives a half-transparent header and 255 a solid one.
          headLayout.setBackgroundColor(Color.argb(paramInt, 255, 128, 0));
    }
      applyIconTheme(flag);
      // true gives a solid status bar, the detail-style back arrow and a visible title. false
      // gives a transparent status bar, the dark back arrow and a hidden title.
      if (flag)
    {
          setStatusBarTransparent(false);
          if (this.toolbar != null) {
              this.toolbar.setNavigationIcon(R.drawable.left_arrow_detail_icon);
      }
          if (this.titleLayout != null) {
              this.titleLayout.setVisibility(View.VISIBLE);
        }
 }
      else{
          setStatusBarTransparent(true);
          if (this.toolbar != null) {
              this.toolbar.setNavigationIcon(R.drawable.left_arrow_dark_icon);
          }
          if (this.titleLayout != null) {
              this.titleLayout.setVisibility(View.GONE);
          }
      }
  }
    /**
     *  切换菜单图标样式
     */
    private void applyIconTheme(boolean flag)
    {
        // The mode is stored before the null check, so updateFavIcon, updateChatIcon and
        // updateShareIcon still pick the right variant after a later bindMenu.
        darkMode = flag;
        if (menuItems == null) {
            return;
        }
        int cnt = menuItems.length;
        if (darkMode)
        {
            for (int i = 0; i < cnt; i++) {
                if (menuItems[i] != null) {
                    switch (i){
                        case 0:
                            menuItems[i].setIcon(R.drawable.share_detail_icon);
                            break;
                        case 1:
                            // Uses the cached favorited flag, so the icon matches the most recent
                            // updateFavIcon lookup rather than querying the records again.
                            if (favorited)
                          {
                                menuItems[i].setIcon(R.drawable.unfav_detail_icon);
                            }
                            else
                          {
                                menuItems[i].setIcon(R.drawable.fav_detail_icon);
                            }
                            break;
                        case 2:
                            // hasUnreadMessage is set only by updateChatIcon, so this branch
                            // reflects the unread count from its last call.
                            if (hasUnreadMessage)
                            {
                                menuItems[i].setIcon(R.drawable.ic_message_detail_mark_white_24dp);
                            }
                            else
                          {
                                menuItems[i].setIcon(R.drawable.ic_message_detail_white_24dp);
                            }
                            break;
                    }
          }
      }
   }
        else
      {
            for (int i = 0; i < cnt; i++)
          {
                if (menuItems[i] != null)
            {
                    switch (i)
                  {
                        case 0:
                            menuItems[i].setIcon(R.drawable.share_dark_icon);
                            break;
                        case 1:
                            if (this.favorited)
                          {
                                menuItems[i].setIcon(R.drawable.un_fav_dark_icon);
                            }else {
                                menuItems[i].setIcon(R.drawable.fav_dark_icon);
                            }
                            break;
                        case 2:
                            if (hasUnreadMessage)
                            {
                                menuItems[i].setIcon(R.drawable.icon_detail_chat_dark_mark);
                            } else {
                                menuItems[i].setIcon(R.drawable.icon_detail_chat_dark);
                            }
                            break;
                      }
              }
          }
    }
 }

    /**
     * true clears the status bar background, and false fills it with color_primary_dark.
     */
    private void setStatusBarTransparent(boolean flag)
  {
      if (this.statusBar != null)
    {
          if (flag) {
              this.statusBar.setBackgroundColor(Color.TRANSPARENT);
          }
          else {
              this.statusBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
      }
      }
}

    private void updateShareIcon()
  {
      if ((this.menuItems != null) && (this.menuItems.length > 0) && (this.menuItems[0] != null)) {
          if (this.darkMode){
              this.menuItems[0].setIcon(R.drawable.share_detail_icon);
     }
          else {
              this.menuItems[0].setIcon(R.drawable.share_dark_icon);
     }
   }
}

    /**
     * Re-reads favorited from the local records whenever a house is set, then picks one of four
     * icons from favorited and darkMode. Without a house, the previous flag is kept.
     */
    private void updateFavIcon() {
      if ((this.menuItems != null) && (this.menuItems.length > 1) && (this.menuItems[1] != null)) {
          if (this.house != null) {
              this.favorited = HouseRecordDao.getInstance(this.activity).isFavorite(this.house);
        }
          if (this.favorited) {
              if (this.darkMode) {
                  this.menuItems[1].setIcon(R.drawable.unfav_detail_icon);
              } else {
                  this.menuItems[1].setIcon(R.drawable.un_fav_dark_icon);
              }
          } else if (this.darkMode) {
              this.menuItems[1].setIcon(R.drawable.fav_detail_icon);
          } else {
              this.menuItems[1].setIcon(R.drawable.fav_dark_icon);
          }
      }
}

    private void updateChatIcon() {
      if ((this.menuItems != null) && (this.menuItems.length > 2) && (this.menuItems[2] != null)) {
          // Any unread count above zero shows the marked chat icon and records hasUnreadMessage
          // for later theme switches.
          if (UnreadMessageManager.getInstance(this.activity).getTotalUnreadCount2() > 0) {
              this.hasUnreadMessage = true;
              if (this.darkMode){
                  this.menuItems[2].setIcon(R.drawable.ic_message_detail_mark_white_24dp);
        }
              else{
                  this.menuItems[2].setIcon(R.drawable.icon_detail_chat_dark_mark);
        }
      } else {
              this.hasUnreadMessage = false;
              if (this.darkMode) {
                  this.menuItems[2].setIcon(R.drawable.ic_message_detail_white_24dp);
              } else {
                  this.menuItems[2].setIcon(R.drawable.icon_detail_chat_dark);
              }
          }
      }
}

    /**
     * Shows the contact bar's dialog only while the activity is not finishing and a ContactBar has
     * been set.
     */
    private void notifyFavAdded()
  {
      if ((activity != null) && (!activity.isFinishing()) && (listener != null)) {
          listener.showDialog(activity);
      }
  }

    /**
     * Performs one favourite toggle. doInBackground changes the server and local records off the
     * UI thread, and onPostExecute gives feedback on the UI thread. The adding field carries the
     * chosen direction from the first phase to the second.
     */
    private class FavTask
        extends AsyncTask<House, Void, String> {
        private boolean adding = false;
        private FavTask() {
    }

        @Override
        protected void onPostExecute(String result){
          onToggleResult(result);
    }

        @Override
        protected String doInBackground(House[] param){

          return toggleFavorite(param);
}

        protected String toggleFavorite(House[] params) {
          if ((activity == null) || (house == null)) {
              return null;
        }
          // timestamp stays "0" unless the server call succeeds. On success it becomes epoch
          // seconds, for example 1700000000123 ms becomes "1700000000", and this value is stored
          // with the local record.
          String timestamp = "0";
          // The local state decides the direction: a house that is already a favourite is removed,
          // and any other is added.
          boolean fav = HouseRecordDao.getInstance(activity).isFavorite(house);
          adding = !fav;
          boolean loggedIn = BaseApplication.getInstance().isLoggedIn();
          // Offline or logged-out users still get the local change; only the server request is
          // skipped.
          if ((NetworkUtils.isNetworkAvailable(activity)) && (loggedIn))
        {
              String apiUrl = fav ?
                      ApiUrls.delFavoriteUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                              + "&timestamp=0&houseId=" + house.getHouseCode() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() :
                      ApiUrls.addFavoriteUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                              + "&timestamp=0&houseId=" + house.getHouseCode() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
              // The string returned by SignatureUtils.sign for the URL is parsed as JSON, and only
              // status "1" counts as server success.
              String result = SignatureUtils.sign(apiUrl);
              if ((!TextUtils.isEmpty(result)) && (JsonUtils.getString(JsonUtils.toJsonObject(result), "status").equals("1"))) {
                  timestamp = System.currentTimeMillis() / 1000L + "";
            }
      }
          // Only an add returns a result string. A removal returns null and is handled by the
          // removal branch of onToggleResult.
          if (!fav) {
              return HouseRecordDao.getInstance(activity).addFavorite(house, timestamp);
        }
          HouseRecordDao.getInstance(activity).removeFavorite(house, timestamp);
          return null;
  }
        /**
         * Uses the direction chosen before the toggle. If an add was attempted, its result is
         * checked; otherwise it was a removal.
         */
        protected void onToggleResult(String result){
          if ((activity != null) && (house != null))
        {
          if (adding)
        {
              // An empty or null add result shows nothing. "isSucc" shows the dialog, sends the
              // chat request and reports a count tag of "1". "isExist" and "isMaxNum" show their
              // own toasts, and any other string shows the failure toast.
              if (!TextUtils.isEmpty(result))
            {
                  if (result.equals("isSucc"))
                {
                      notifyFavAdded();
                      if (userProfile != null) {
                          DetailReporter.sendChatRequest(activity, userProfile, house);
                    }
                      DetailReporter.reportFavCount(house, "1");
                      AnalyticsTracker.trackDetailPage("收藏操作", "收藏成功");
                }
                  else if (result.equals("isExist"))
                {
                      ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_fav_used), 2);

                }
                  else if (result.equals("isMaxNum"))
                {
                      // The fixed text "250" is inserted into the maximum-favourites message.
                      String msg = String.format(activity.getResources().getString(R.string.house_detail_tip_fav_max), "250");
                      ToastUtils.showShort(activity, msg, 2);
                }
                  else {
                      ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_fav_fail), 2);
                }
          }
      } else {
              // A removal is reported with tag "0" and always shows the success toast, because the
              // result of removeFavorite is not used.
              DetailReporter.reportFavCount(house, "0");
              ToastUtils.showShort(activity, activity.getResources().getString(R.string.house_detail_tip_unfav_success), 2);
              AnalyticsTracker.trackDetailPage("收藏操作", "取消收藏");
              // Once loading is done, the favourite item is hidden, because the house is no longer
              // a favourite in the local records.
              hideFavMenu();
          }
        }
          // Runs after every toggle, whatever the outcome, so the icon follows the local records.
          updateFavIcon();
      }
}
}
