package com.lanvavio.android.hk591new.manager;

import android.content.Context;

import com.lanvavio.android.baselib.util.SharedPrefs;

/**
 * The channel (1 rent, 2 sale) that the rent and sale map opens on: the "channel_id" preference
 * of the "hk591new" file, which the search filters keep (SearchFilterHelper.saveChannel).
 */
public class AppSettings {
    private final SharedPrefs prefs;

    public AppSettings(Context context) {
        prefs = new SharedPrefs(context, "hk591new");
    }

    public void setMapChannelId(String channelId) {
        prefs.putString("channel_id", channelId);
        prefs.commit();
    }
}
