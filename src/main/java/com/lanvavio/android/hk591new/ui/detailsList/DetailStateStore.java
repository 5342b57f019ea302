/*
 * Keeps one flag, is_jump_detail_list, in a "DetailState" CacheStore. fetchDetailConfig downloads
 * the function-switch config and stores whether detailRecommend equals "1". isJumpDetailList reads
 * the stored value back later, defaulting to false. The singleton is built on the first
 * getInstance call, and that call's context decides whether any storage exists.
 */
package com.lanvavio.android.hk591new.ui.detailsList;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONObject;

public class DetailStateStore {
    private static DetailStateStore instance;
    private CacheStore prefs;

    public static DetailStateStore getInstance(Context context) {
        // The context is used only on the first call; contexts passed later are ignored.
        if (instance == null) {
            instance = new DetailStateStore(context);
        }

        return instance;
    }

    private DetailStateStore(Context context) {
        // With a null context prefs stays null: isJumpDetailList then always returns false, and
        // fetched values are dropped.
        if (context != null) {
            prefs = new CacheStore("DetailState", context);
        }
    }

    public boolean isJumpDetailList() {
        if (prefs != null) {
            return prefs.getBoolean("is_jump_detail_list");
        }

        return false;
    }

    public void fetchDetailConfig() {
        HttpRequestManager.getInstance().get(ApiUrls.functionSwitchesUrl, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject resultJson = JsonUtils.toJsonObject(result);
                    String status = JsonUtils.getString(resultJson, "status");
                    if (status.equals("1")) {
                        JSONObject dataJson = JsonUtils.getJsonObject(resultJson, "data");
                        String detailRecommend = JsonUtils.getString(dataJson, "detailRecommend");
                        if (prefs != null) {
                            // Any other detailRecommend value, including a missing one, stores
                            // false. An empty result or a status other than "1" leaves the
                            // previous value untouched.
                            if (detailRecommend.equals("1")) {
                                prefs.setBoolean("is_jump_detail_list", true);
                            } else {
                                prefs.setBoolean("is_jump_detail_list", false);
                            }
                        }
                    }
                }
            }
        });
    }
}
