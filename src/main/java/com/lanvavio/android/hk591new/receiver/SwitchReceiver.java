/*
 * On any broadcast, saves "more" as the main screen's current tab in preferences, then starts
 * MainActivity in a new task.
 */
package com.lanvavio.android.hk591new.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

public class SwitchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The settings page is the main screen's "more" tab.
		SharedPrefs tabPrefs = new SharedPrefs(context, "hk591new");
		tabPrefs.putString("main_current_tab", "more");
		tabPrefs.commit();
		Intent i = new Intent(context, MainActivity.class);
        // Needed because a receiver's context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}

}
