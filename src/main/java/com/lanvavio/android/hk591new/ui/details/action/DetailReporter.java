/*
 * Sends fire-and-forget tracking and chat requests for a house through the shared
 * HttpRequestManager. The two report methods build a GET URL by appending the access token, effect
 * type, house code, region name and code suffix to ApiUrls.addEffectInfoUrl. sendChatRequest posts
 * a parameter map to ApiUrls.sendCustomMsgUrl. All three are void, and DetailPresenter calls
 * reportFavCount and sendChatRequest after a favourite toggle finishes.
 */
package com.lanvavio.android.hk591new.ui.details.action;

import android.content.Context;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.HashMap;

  public class DetailReporter {

    /**
     * Appends every value with "&", so the base URL must already carry a query string. A null
     * house returns before any request is made.
     */
    public static void reportAction(House paramHouse, String paramString)
    {
        if (paramHouse == null){
            return;
   }

        String str = ApiUrls.addEffectInfoUrl;
        str = str + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
        // paramString is passed through as ec_type, so the caller picks the effect type that
        // reportFavCount fixes at 5.
        str = str + "&ec_type=" + paramString;
        str = str + "&houseId=" + paramHouse.getHouseCode();
        str = str + "&type=" + paramHouse.getRegionName();
        str = str + "&post_id=" + paramHouse.getHouseCodeSuffix();
      HttpRequestManager.getInstance().get(str);
   }

    // ec_type 5: 收藏
    public static void reportFavCount(House paramHouse, String paramString)
  {
      if (paramHouse == null) {
          return;
    }
      String str = ApiUrls.addEffectInfoUrl;
      str = str + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
      str = str + "&ec_type=5";
      str = str + "&houseId=" + paramHouse.getHouseCode();
      str = str + "&type=" + paramHouse.getRegionName();
      str = str + "&post_id=" + paramHouse.getHouseCodeSuffix();
      // paramString is sent as fav_num_tag. DetailPresenter passes "1" after a successful add and
      // "0" after a removal.
      str = str + "&fav_num_tag=" + paramString;
      HttpRequestManager.getInstance().get(str);
 }

    /**
     * Posts a custom chat message for the house. It returns silently when the network is
     * unavailable or when any of the three arguments is null.
     */
    public static void sendChatRequest(Context paramContext, CacheStore paramCacheStore, House paramHouse)
  {
      if (!NetworkUtils.isNetworkAvailable(paramContext)) {
          return;
    }
      if (paramContext == null) {
          return;
    }
      if (paramCacheStore == null) {
          return;
    }
      if (paramHouse == null){
          return;
   }

      HashMap<String, String> params = new HashMap<>();
      params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
      params.put("device", "android");
      params.put("version", AppInfo.getInstance().getVersionName());
      params.put("userId", BaseApplication.getInstance().getUserInfo().getUserId());
      // toIdcode is this device's id. fromUserId comes from the house's rc uid, and toUserId comes
      // from the cached "rc_userId" entry.
      params.put("toIdcode", DeviceIdUtils.getSoleId(paramContext));
      params.put("fromUserId", paramHouse.getRcUid());
      params.put("toUserId", paramCacheStore.getString("rc_userId"));
      params.put("type", paramHouse.getRegionName());
      params.put("postId", paramHouse.getHouseCodeSuffix());
      HttpRequestManager.getInstance().post(ApiUrls.sendCustomMsgUrl, params);
  }


}
