/*
 * Builds one report URL from the effect endpoint, the signed-in user's access token and the four
 * arguments, then hands it to the shared request manager.
 */
package com.lanvavio.android.hk591new.ui.details.tracking;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

/**
 * Reports a listing effect that is not tied to a House object (the landing dialog's clicks):
 * the listing id ("0" for none), its type, the effect code and where the user came from, sent
 * to the same effect record as DetailReporter.reportAction. The answer is not read.
 */
public class ContactTracker {

    /**
     * The class is used only through its static method.
     */
    private ContactTracker() {
    }

    /**
     * The access token is read on every call, so a login or logout between calls changes what
     * later reports carry.
     */
    public static void track(String houseId, String type, String ecType, String browseFrom) {
        String url = ApiUrls.addEffectInfoUrl
                + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                + "&houseId=" + houseId
                + "&type=" + type
                + "&ec_type=" + ecType
                + "&browse_from=" + browseFrom;
        HttpRequestManager.getInstance().report(url);
    }
}
