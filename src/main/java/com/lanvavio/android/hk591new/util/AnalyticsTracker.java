/*
 * Sends Google Analytics hits through the tracker held by the application singleton. It offers a
 * generic event with a category the caller picks, a timing hit, and a long run of page helpers
 * that each fix one category and pass the action and label through. Every sending path fetches the
 * tracker again, returns without sending when it is null, turns on advertising-ID collection, and
 * then builds and sends one hit. Null or empty actions, labels and variables are sent as the empty
 * string, so the builders are never handed null. Nothing is stored here; the tracker is the only
 * shared object.
 */
package com.lanvavio.android.hk591new.util;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds only static methods and no fields, so every call from any screen goes through the
 * application's single tracker.
 */
public class AnalyticsTracker {

    /**
     * 事件统计_Event
     */
    public static void trackEvent(String category, String action, String label) {
        // An empty or null category drops the hit entirely, unlike action and label, which fall
        // back to ""; e.g. trackEvent(null, "tap", "x") sends nothing.
        if (!TextUtils.isEmpty(category)) {
            // The tracker is read from the application on each call rather than kept here, so a
            // null result skips only this hit and a later call can still send.
            Tracker tracker = BaseApplication.getInstance().getTracker();
            if (tracker != null) {
                // This is set on the shared tracker right before each send, so it covers this hit
                // and stays on for later hits through the same tracker.
                tracker.enableAdvertisingIdCollection(true);
                // Action and label are turned into "" when null or empty; e.g. action null and
                // label "list" send action "" and label "list".
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)// 类别
                        .setAction(TextUtils.isEmpty(action) ? "" : action) // 动作
                        .setLabel(TextUtils.isEmpty(label) ? "" : label) //标签
                        .build());
            }
        }
    }

    /**
     * An event with no label (sent as "").
     */
    public static void trackEvent(String category, String action) {
        // Passing "" here gives the same hit as a null label, because the three-argument form maps
        // both to ""; an empty category still sends nothing.
        trackEvent(category, action, "");
    }

    /**
     * 时间统计_Timing
     */
    public static void trackTiming(String category, String variable, long value) {
        // Unlike trackEvent, there is no category check: a null or empty category is sent as ""
        // instead of dropping the hit; e.g. trackTiming(null, "load", 350) sends category "",
        // variable "load" and value 350.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(TextUtils.isEmpty(category) ? "" : category)// 类别
                    .setValue(value) // 数值（long型，单位毫秒）
                    .setVariable(TextUtils.isEmpty(variable) ? "" : variable) //名称
                    .build());
        }
    }

    /**
     * 主页
     */
    public static void trackMainPage(String action, String label) {
        // Category is fixed to 主頁; action and label may be null or empty and go out as "", and a
        // null tracker means nothing is sent, the same pattern as every page helper below.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("主頁")// 主頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 首页
     */
    public static void trackHomePage(String action, String label) {
        // Same pattern as trackMainPage, with the category fixed to 首頁, so hits from the two pages
        // land in separate buckets.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("首頁")// 首頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 消息
     */
    public static void trackMessage(String action, String label) {
        // Category fixed to 消息; action and label pass through, with null or empty turned into "".
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("消息")// 消息
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 我的（已登陆）
     */
    public static void trackMyLoggedIn(String action, String label) {
        // Differs from trackMyGuest only in its category string (我的（已登錄）), so the caller's choice
        // between the two decides which bucket the hit lands in.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("我的（已登錄）")// 我的（已登錄）
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 我的（未登陆）
     */
    public static void trackMyGuest(String action, String label) {
        // Category 我的（未登錄）; counterpart of trackMyLoggedIn with an identical send path.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("我的（未登錄）")// 我的（未登錄）
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 更多
     */
    public static void trackMore(String action, String label) {
        // Category fixed to 更多; action and label pass through unchanged unless null or empty.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("更多")// 更多
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 登錄
     */
    public static void trackLogin(String action, String label) {
        // Category fixed to 登錄; login timeouts go to a separate category through
        // trackLoginTimeout.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("登錄") // 登錄
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 租屋列表頁
     */
    public static void trackRentListPage(String action, String label) {
        // Category fixed to 租屋列表頁; the buy list uses its own category in trackBuyListPage.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("租屋列表頁") // 租屋列表頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 租售列表（精選）
     */
    public static void trackRecommendList(String action, String label) {
        // The category sent is 租售列表精選推薦, which is longer than the method's Javadoc title.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("租售列表精選推薦") // 租售列表精選推薦
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 買樓列表頁
     */
    public static void trackBuyListPage(String action, String label) {
        // Category fixed to 買樓列表頁.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("買樓列表頁") // 买楼列表頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /***
     * 聯繫人管理
     */
    public static void trackContactManage(String action, String label) {
        // The category sent is 聯絡人管理; events from the select and edit screens use their own
        // categories in the next two helpers.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("聯絡人管理") // 聯繫人管理
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 聯絡人選擇
     */
    public static void trackContactSelect(String action, String label) {
        // Category fixed to 聯絡人選擇.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("聯絡人選擇") // 联絡人选择
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 聯繫人編輯
     */
    public static void trackContactEdit(String action, String label) {
        // Category fixed to 聯絡人編輯.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("聯絡人編輯") // 聯絡人編輯
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 租售詳情頁
     */
    public static void trackDetailPage(String action, String label) {
        // Category fixed to 租售詳情頁; the agent variant in trackDetailAgentPage sends under a
        // separate category.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("租售詳情頁") // 租售詳情頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 租售详情页（美联）
     */
    public static void trackDetailAgentPage(String action, String label) {
        // Category fixed to 租售詳情頁（美聯）, kept apart from the plain detail page category.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("租售詳情頁（美聯）") // 租售詳情頁（美聯）
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 美联聊天时长
     */
    public static void trackAgentChatDuration(String action, String label) {
        // This sends an event hit, not a timing hit, so any duration reaches Analytics only as
        // text in the action or label, unlike trackTiming's numeric value.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("美聯物件聊天時長") // 美聯物件聊天時長
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 新房单位区域搜寻
     */
    public static void trackNewHouseAreaSearch(String action, String label) {
        // Category fixed to 新房單位區域搜尋.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("新房單位區域搜尋") // 新房單位區域搜尋
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 新房单位列表搜寻
     */
    public static void trackNewHouseListSearch(String action, String label) {
        // Category fixed to 新房單位列表搜尋, separate from the list page category used by
        // trackNewHouseListPage.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("新房單位列表搜尋") // 新房單位列表搜尋
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 新房单位列表页
     */
    public static void trackNewHouseListPage(String action, String label) {
        // Category fixed to 新房單位列表頁.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("新房單位列表頁") // 新房單位列表頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 新房新盤列表页
     */
    public static void trackNewBuildingListPage(String action, String label) {
        // Category fixed to 新房新盤列表頁.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("新房新盤列表頁") // 新房新盤列表頁
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * Fcm推送统计
     */
    public static void trackFcmPush(String action, String label) {
        // Category fixed to Fcm推送统计, separate from the one trackFcmApi uses.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Fcm推送统计") // Fcm推送统计
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * Fcm api统计
     */
    public static void trackFcmApi(String action, String label) {
        // The category sent is Fcm接口统计, distinct from trackFcmPush's Fcm推送统计.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Fcm接口统计") // Fcm接口统计
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 地產頭條
     */
    public static void trackPropertyNews(String action, String label) {
        // Category fixed to 地產頭條.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("地產頭條") // 地產頭條
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 刊登
     */
    public static void trackPost(String action, String label) {
        // Category fixed to 刊登.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("刊登") // 刊登
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 融云會話
     */
    public static void trackRongChat(String action, String label) {
        // Category fixed to 融云會話.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("融云會話") // 融云會話
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 登入超时统计
     */
    public static void trackLoginTimeout(String action, String label) {
        // Category fixed to 登錄超時, kept apart from the general 登錄 category of trackLogin.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if(tracker != null){
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("登錄超時") // 登入超时
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 地圖周邊
     */
    public static void trackMapNearby(String action, String label) {
        // Category fixed to 地圖周邊.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if(tracker != null){
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("地圖周邊") // 地圖周邊
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }

    /**
     * 個人信息
     */
    public static void trackProfile(String action, String label) {
        // Category fixed to 個人信息; like every helper here, it returns silently when the tracker is
        // null.
        Tracker tracker = BaseApplication.getInstance().getTracker();
        if(tracker != null){
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("個人信息") // 個人信息
                    .setAction(TextUtils.isEmpty(action) ? "" : action) // 動作
                    .setLabel(TextUtils.isEmpty(label) ? "" : label) // 標籤
                    .build());
        }
    }
}
