/*
 * Handles the broadcast sent when a push notification is tapped. It opens the activity intent
 * nested in the extras, reports the click to a backend endpoint and to analytics, and clears the
 * launcher badge. It also counts a news click when the target is the news page. Broadcasts with
 * any other action are ignored, and the backend report is sent asynchronously with its outcome
 * logged from a callback.
 */
package com.lanvavio.android.hk591new.service.fcm.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

//消息栏 点击监听
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context, an intent or a non-empty action, the broadcast is dropped silently.
        if (context != null && intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("android.intent.action.fcm.NOTICE_CLICK")) {
                //支持嵌套intent，执行真正的跳转页面
                Intent jumpIntent = intent.getParcelableExtra("jumpIntent");
                // If the nested intent is missing, nothing else runs: no statistics are sent and
                // the badge is not reset.
                if (jumpIntent != null) {
                    context.startActivity(jumpIntent);
                    String type = intent.getStringExtra("type");
                    String itemId = intent.getStringExtra("item_id");
                    String fcmToken = intent.getStringExtra("fcm_token");
                    String pushType = intent.getStringExtra("push_type");
                    String recordId = intent.getStringExtra("record_id");
                    //上传点击统计
                    sendClickStatistics(type, itemId, fcmToken, pushType, recordId);
                    //设置 app icon 未读角标 = 0
                    UnreadMessageManager.getInstance(context).updateBadge(0);
                    // 新闻点击数
                    String className = "" + intent.getStringExtra("class_name");
                    String page = "" + intent.getStringExtra("page");
                    if (page.equals("9") || className.equals(EstateNewsActivity.class.getName())) {
                        // The news title comes from the nested intent's extras, and falls back to
                        // an empty string when there are no extras or no title key.
                        Bundle bundle = jumpIntent.getExtras();
                        AnalyticsTracker.trackFcmPush("新闻点击数", "" + (bundle != null ? (bundle.containsKey("news_title") ? bundle.getString("news_title") : "") : ""));
                    }

                }

            }
        }
    }


    //===========================统计=======================================

    /**
     * 发送 点击数 统计
     *
     * @param type push 数据中的 type
     */
    private void sendClickStatistics(String type, String itemId, String fcmToken, String pushType, String recordId) {
        // Each value is prefixed with "", so a missing push field is sent as the text "null"
        // rather than being left out.
        Map<String, String> parama = new HashMap<>();
        parama.put("type", "" + type);// push 数据中的 参数  type
        parama.put("push_type", "" + pushType);// 推送 模块 类型
        parama.put("record_id", "" + recordId);//推送 唯一码
        parama.put("item_id", "" + itemId); //推送内容 id；
        parama.put("fcm_token", "" + fcmToken); //唯一标识符
        parama.put("statistics_type", "2"); // 统计类型  传 2   点击数
        parama.put("time", "" + System.currentTimeMillis()); //时间戳 ，毫秒 数

        HttpRequestManager.getInstance().post("https://www.hk-listings.example/api/fcmPush/fcmPushCount", parama, new ResponseCallback() {
            @Override
            public void onResult(String jsonStr) {
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(jsonStr);
                    String status = JsonUtils.getString(jsonObject, "status");
                    // Only a status of exactly "1" counts as success; an empty response or any
                    // other status is logged as a failure.
                    if (!TextUtils.isEmpty(status) && status.equals("1")) {
                        AnalyticsTracker.trackFcmApi("后端接口统计点击", "统计成功");
                    } else {
                        AnalyticsTracker.trackFcmApi("后端接口统计点击", "统计失败");
                    }
                } else {
                    AnalyticsTracker.trackFcmApi("后端接口统计点击", "统计失败");
                }
            }
        });

        // This is recorded straight after the request is queued, whatever the backend later
        // answers.
        AnalyticsTracker.trackFcmPush("推送点击数", "消息点击");

    }

}
