package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.baselib.util.SpUtils;

import java.util.UUID;

/**
 * The app's own id for this installation: made once, kept in the preferences, sent with
 * requests as appId / idcode.
 */
public class DeviceIdUtils {

    private static final String KEY_SOLE_ID = "sole_id";

    private static String soleId;

    public static synchronized String getSoleId(Context context) {
        if (TextUtils.isEmpty(soleId)) {
            soleId = (String) SpUtils.getValue(context, KEY_SOLE_ID, "");
            if (TextUtils.isEmpty(soleId)) {
                soleId = UUID.randomUUID().toString().replace("-", "");
                SpUtils.putValue(context, KEY_SOLE_ID, soleId);
            }
        }
        return soleId;
    }

    /**
     * Makes sure the id is stored, so it stays the same from this start on.
     */
    public static void persistSoleId(Context context) {
        SpUtils.putValue(context, KEY_SOLE_ID, getSoleId(context));
    }
}
