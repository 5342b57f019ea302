/*
 * Builds and drives a message list screen that merges local instant-messaging conversations with
 * review threads and chat contact data fetched from a server. Construction wires the ListView and
 * starts LocalConversationTask, which reads private conversations from RongIM, fills in cached
 * contact names and portraits, and shows them. refresh() then runs ServerConversationTask, which
 * waits on the shared localLoading flag before building a sorted list that replaces the local one.
 * Taps route each item by its type code to a different screen. Long taps on review or chat items
 * go through confirmRemove, which deletes chats locally or review threads via DeleteReviewTask,
 * and list changes are applied through the shared adapter from onPostExecute or dialog callbacks.
 */
package com.lanvavio.android.hk591new.ui.main.message.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.rong.ContactDatabase;
import com.lanvavio.android.hk591new.ui.EstateNewsListActivity;
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.MessageCenterActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageComparator;
import com.lanvavio.android.hk591new.ui.subscribe.EditSubscriptionActivity;
import com.lanvavio.android.hk591new.ui.subscribe.MySubscriptionActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationListController {
    /**
     * Shared by every task and listener; it holds ConversationItem objects whose type code decides
     * click routing and whether removal is offered.
     */
    private ConversationAdapter adapter;
    /**
     * The latest server load; refresh() cancels it if it is still running before starting a new
     * one, so this field tracks one load at a time.
     */
    private ServerConversationTask serverLoadTask;
    private Activity activity;
    /**
     * Preferences read for the is_has_subscription flag, which decides where the subscription item
     * leads.
     */
    private SharedPrefs settings;
    /**
     * Read once at construction and left empty when no user is logged in; it picks the fallback
     * portrait for local conversations.
     */
    private String userType = "";
    /**
     * Starts true and is set true again before each local load. showLocalConversations clears it
     * on the UI thread, and the server task waits in the background until it is false, so its list
     * is applied after the local one.
     */
    private boolean localLoading = true;
    /**
     * Store in which a per-user "isShowHint" flag is written false when a chat is removed.
     */
    private CacheStore chatPrefs;

    /**
     * Looks up the list and empty views in the activity's own layout.
     */
    public ConversationListController(Activity activity) {
        this.activity = activity;
        this.settings = new SharedPrefs(activity, "hk591new");
        this.chatPrefs = new CacheStore("hk_591_chat", activity);
        if (BaseApplication.getInstance().getUserInfo() != null) {
            userType = BaseApplication.getInstance().getUserInfo().getUserType();
        }
        setupListView(null);
    }

    /**
     * Same setup as the other constructor, but the views are looked up inside rootView rather than
     * in the activity's content.
     */
    public ConversationListController(Activity activity, View rootView) {
        this.activity = activity;
        this.settings = new SharedPrefs(activity, "hk591new");
        this.chatPrefs = new CacheStore("hk_591_chat", activity);
        if (BaseApplication.getInstance().getUserInfo() != null) {
            userType = BaseApplication.getInstance().getUserInfo().getUserType();
        }
        setupListView(rootView);
    }

    /**
     * Attaches the adapter and both listeners, then starts the local load; views are found under
     * rootView when it is given, otherwise in the activity.
     */
    private void setupListView(View rootView) {
        adapter = new ConversationAdapter(activity);

        ListView listView = null;
        RelativeLayout emptyLayout = null;
        if (rootView == null) {
            listView = (ListView) activity.findViewById(R.id.list_view);
            emptyLayout = (RelativeLayout) activity.findViewById(R.id.rl_empty_layout);
        } else {
            listView = (ListView) rootView.findViewById(R.id.list_view);
            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty_layout);
        }
        emptyLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while routing a tap is swallowed, so a malformed item simply does
                // nothing.
                try {
                    // The size check guards against a position that no longer exists after
                    // setItems or a removal shrank the list.
                    if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > position) {
                        final ConversationItem object = (ConversationItem) adapter.getItems().get(position);
                        if (object != null) {
                            String type = object.getType();
                            if (!TextUtils.isEmpty(type)) {
                                // Review items of types "1" and "2" open the same review screen
                                // with the house attached; only the frontPage extra differs,
                                // "userReview0" versus "userReview1".
                                if (type.equals("1")) { // 我的留言
                                    UserReview userReview = object.getMessage();
                                    Intent intent = new Intent();
                                    intent.setClass(activity, HouseReviewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("frontPage", "userReview0");
                                    bundle.putSerializable("house", userReview.getHouse());
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    // Each branch reports the tap to AnalyticsTracker under the
                                    // same category, with a label for its item type.
                                    AnalyticsTracker.trackMessage("對話", "我的留言");
                                } else if (type.equals("2")) { // 我的回復
                                    UserReview userReview = object.getMessage();
                                    Intent intent = new Intent();
                                    intent.setClass(activity, HouseReviewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("frontPage", "userReview1");
                                    bundle.putSerializable("house", userReview.getHouse());
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    AnalyticsTracker.trackMessage("對話", "我的回復");
                                } else if (type.equals("3")) { // 即时通讯
                                    // For chats, the display name comes from the latest message's
                                    // user info, which loadFromLocal or loadFromServer may have
                                    // filled with cached contact data; it stays empty when there
                                    // is no message or no user info.
                                    Conversation conversation = object.getConversation();
                                    MessageContent messageContent = conversation.getLatestMessage();
                                    String name = "";
                                    if (messageContent != null) {
                                        UserInfo userInfo = messageContent.getUserInfo();
                                        if (userInfo != null) {
                                            name = name + userInfo.getName();
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    // Server-loaded chat items carry contact data in spare fields:
                                    // title holds the mobile number, subtitle the hide_mobile
                                    // flag, countText the whats_app flag and timeText the
                                    // whats_app_url value. The mobile is passed only when the hide
                                    // flag is not "1".
                                    if (!object.getSubtitle().equals("1")) {
                                        bundle.putString("mobile", object.getTitle());
                                    }
                                    // The whats_app_url value is passed only when the whats_app
                                    // flag is exactly "1".
                                    if (object.getCountText().equals("1")) {
                                        bundle.putString("whatsAppUrl", object.getTimeText());
                                    }
                                    bundle.putString("where_from", "chat_list");
                                    RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, conversation.getTargetId(), name, bundle);
                                    AnalyticsTracker.trackMessage("對話", "即時通訊");
                                } else if (type.equals("4")) { // 地产头条
                                    Intent intent = new Intent(activity, EstateNewsListActivity.class);
                                    activity.startActivity(intent);
                                    AnalyticsTracker.trackMessage("對話", "地產頭條");
                                } else if (type.equals("5")) { // 我的订阅
                                    // A missing flag counts as "0", so users with no saved
                                    // subscription are sent to create one (action "add") instead
                                    // of to the subscription list.
                                    if (settings.getString("is_has_subscription", "0").equals("0")) {
                                        Intent intent = new Intent(activity, EditSubscriptionActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("action", "add");
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                        MobclickAgent.onEvent(activity, "SubscribeNow", "entry_from_find");
                                    } else {
                                        Intent intent = new Intent(activity, MySubscriptionActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    AnalyticsTracker.trackMessage("對話", "我的訂閱");
                                } else if (type.equals("6")) { // 推荐物件
                                    Intent intent = new Intent();
                                    intent.setClass(activity, HouseJPushListActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The registration_id parameter is left empty in this path.
                                    bundle.putString("url", "/api/mailPaper/getPushList?registration_id=");
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    AnalyticsTracker.trackMessage("對話", "推薦物件");
                                } else if (type.equals("7")) { // 客戶服務
                                    Intent intent = new Intent();
                                    intent.setClass(activity, MessageCenterActivity.class);
                                    activity.startActivity(intent);
                                    AnalyticsTracker.trackMessage("對話", "客戶服務");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Only review items (types "1" and "2") and chats ("3") can be removed. Returning true
        // consumes the long press for every row, so no regular click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > position) {
                    final ConversationItem object = (ConversationItem) adapter.getItems().get(position);
                    if (object != null && (object.getType().equals("1") || object.getType().equals("2") || object.getType().equals("3"))) {
                        confirmRemove(object);
                    }
                }
                return true;
            }
        });
        // Reset before the local task starts, so a server task started by refresh() waits for this
        // load.
        localLoading = true;
        // From API 11 the plain execute() queues tasks on one serial executor, so the thread pool
        // lets this load run alongside other AsyncTasks; older versions only offer execute().
        if (Build.VERSION.SDK_INT >= 11) {
            new LocalConversationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LocalConversationTask().execute();
        }
    }

    /**
     * Reloads the adapter, then, only when the network is up, replaces any running server load
     * with a fresh one; offline, only the reload happens.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.reload();
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            // A cancelled task gets onCancelled instead of onPostExecute, so a superseded load
            // never overwrites the list. cancel(true) also interrupts its sleep, which
            // loadFromServer catches before carrying on.
            if (null != serverLoadTask && serverLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                serverLoadTask.cancel(true);
                serverLoadTask = null;
            }
            serverLoadTask = new ServerConversationTask();

            if (Build.VERSION.SDK_INT >= 11) {
                serverLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                serverLoadTask.execute();
            }
        }
    }

    /**
     * Builds the first list from local data only, so the screen has content before the server
     * answers.
     */
    private class LocalConversationTask extends AsyncTask<String, Integer, List<ConversationItem>> {
        @Override
        protected List<ConversationItem> doInBackground(String... params) {
            return loadFromLocal(params);
        }

        @Override
        protected void onPostExecute(List<ConversationItem> result) {
            showLocalConversations(result);
        }

        /**
         * Turns each non-null private conversation from RongIM into a type "3" item timed by its
         * sent time, in the order RongIM returns them. The list is empty when RongIM has no
         * instance or no conversations.
         */
        protected List<ConversationItem> loadFromLocal(String... params) {
            List<ConversationItem> items = new ArrayList<ConversationItem>();

            if (RongIM.getInstance() != null) {
                List<Conversation> conversationList = RongIM.getInstance().getConversationList(Conversation.ConversationType.PRIVATE);
                if (conversationList != null && conversationList.size() > 0) {
                    for (int i = 0; i < conversationList.size(); i++) {
                        Conversation conversation = conversationList.get(i);
                        if (conversation != null) {
                            String userId = conversation.getTargetId();

                            // Only targets with a saved contact record get their name and portrait
                            // patched; others are still listed with whatever user info their
                            // latest message already has.
                            if (ContactDatabase.getInstance().hasContact(userId)) {
                                Map<String, String> contact = ContactDatabase.getInstance().queryContact(userId);
                                String userName = "";
                                if (contact.containsKey("rc_userName")) {
                                    userName = contact.get("rc_userName");
                                }
                                // Fallback portrait. It is replaced by the second URL when
                                // userType is "1" to "4", and by the contact's own portrait
                                // whenever the record has one.
                                String userPortrait = "http://static.portal.example/user/images/default_user_portrait.png";
                                if (!TextUtils.isEmpty(userType) && (userType.equals("1") || userType.equals("2") || userType.equals("3") || userType.equals("4"))) {
                                    userPortrait = "http://static.portal.example/user/images/default_mine_portrait.png";
                                }
                                if (contact.containsKey("rc_userPortrait")) {
                                    userPortrait = contact.get("rc_userPortrait");
                                }

                                // The cached name and portrait are written onto the latest message
                                // object of the conversation that goes into the item, creating
                                // user info when the message has none; conversations without a
                                // latest message are listed unchanged.
                                MessageContent messageContent = conversation.getLatestMessage();
                                if (messageContent != null) {
                                    UserInfo userInfo = messageContent.getUserInfo();
                                    if (userInfo == null) {
                                        userInfo = new UserInfo(userId, userName, Uri.parse(userPortrait));
                                    } else {
                                        userInfo.setName(userName);
                                        userInfo.setPortraitUri(Uri.parse(userPortrait));
                                    }
                                    messageContent.setUserInfo(userInfo);
                                }
                            }

                            ConversationItem item = new ConversationItem();
                            item.setType("3");
                            item.setTime(conversation.getSentTime());
                            item.setConversation(conversation);
                            items.add(item);
                        }
                    }
                }
            }

            return items;
        }

        /**
         * A null or empty result leaves the adapter untouched, but localLoading is cleared either
         * way so a waiting server task is released.
         */
        protected void showLocalConversations(List<ConversationItem> items) {
            if (items != null && items.size() > 0 && adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            localLoading = false;
        }
    }


    /**
     * Rebuilds the full list from the server's answer for the local chat IDs and replaces the
     * adapter contents with it.
     */
    private class ServerConversationTask extends AsyncTask<String, Integer, List<ConversationItem>> {
        @Override
        protected List<ConversationItem> doInBackground(String... params) {
            return loadFromServer(params);
        }

        @Override
        protected void onPostExecute(List<ConversationItem> result) {
            showConversations(result);
        }

        /**
         * Returns items of types "1" to "3"; rows with any other conversation_type are skipped,
         * and a failed or empty response gives an empty list.
         */
        protected List<ConversationItem> loadFromServer(String... params) {
            try {
                // Sleeps 500 ms first, then polls every 100 ms until the local load has been
                // shown, so the server list is applied after, and replaces, the local one.
                Thread.sleep(500);
                while (localLoading) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 設置儲存容器
            List<ConversationItem> items = new ArrayList<>();
            // Collects the target IDs of local private conversations as a comma-separated list;
            // for example, IDs a, b and c give "a,b,c". An exception while reading them is ignored
            // and keeps whatever was collected, and an empty string is still sent.
            StringBuffer rcIds = new StringBuffer();

            try {
                if (RongIM.getInstance() != null) {
                    List<Conversation> conversationList = RongIM.getInstance().getConversationList(Conversation.ConversationType.PRIVATE);
                    if (conversationList != null) {
                        for (int i = 0; i < conversationList.size(); i++) {
                            Conversation conversation = conversationList.get(i);
                            if (conversation != null) {
                                String userId = conversation.getTargetId();
                                if (TextUtils.isEmpty(rcIds.toString())) {
                                    rcIds.append(userId);
                                } else {
                                    rcIds.append("," + userId);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // 像服务器发起请求
            String url = ApiUrls.imListUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&rcIds=" + rcIds.toString();
            // SignatureUtils.sign is given the full URL, and its return value is parsed as the
            // JSON response; an empty result skips parsing.
            final String jsonString = SignatureUtils.sign(url);

            // 解析返回的json数据
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = JsonUtils.toJsonObject(jsonString);
                String status = JsonUtils.getString(json, "status");
                // Only status "1" responses are parsed, with the rows read from data.item.
                if (status.equals("1")) {
                    JSONObject dataObject = JsonUtils.getJsonObject(json, "data");
                    JSONArray jsonArray = JsonUtils.getJsonArray(dataObject, "item");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject instantObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                            if (instantObject != null) {
                                String conversationType = JsonUtils.getString(instantObject, "conversation_type");
                                // Review rows build a UserReview holding a House made from the
                                // row's fields; the row's title is used both as the house title
                                // and as the question.
                                if (conversationType.equals("1") || conversationType.equals("2")) { // 留言
                                    ConversationItem item = new ConversationItem();
                                    UserReview userReview = new UserReview();
                                    House house = new House();
                                    house.setHouseCode(JsonUtils.getString(instantObject, "houseid"));
                                    house.setPrice(JsonUtils.getString(instantObject, "price"));
                                    house.setArea(JsonUtils.getString(instantObject, "area"));
                                    house.setAddress(JsonUtils.getString(instantObject, "address"));
                                    house.setTitle(JsonUtils.getString(instantObject, "title"));
                                    house.setCoverSrc(JsonUtils.getString(instantObject, "cover_src"));
                                    userReview.setHouse(house);
                                    userReview.setQuestion(JsonUtils.getString(instantObject, "title"));
                                    userReview.setNumUnRead(JsonUtils.getString(instantObject, "num_unread"));
                                    userReview.setName(JsonUtils.getString(instantObject, "name"));
                                    userReview.setContent(JsonUtils.getString(instantObject, "content"));
                                    String posttime = JsonUtils.getString(instantObject, "posttime");
                                    userReview.setPosttime(posttime);
                                    item.setType(conversationType);
                                    // posttime may be in seconds or in milliseconds: if it has at
                                    // least 3 fewer digits than the current millisecond time, it
                                    // is scaled by 1000. A 10-digit value against a 13-digit clock
                                    // gives 13 - 10 = 3, so it is multiplied; a 13-digit value
                                    // gives 0 and is kept. Missing or unparsable values give an
                                    // item time of 0.
                                    if (TextUtils.isEmpty(posttime)) {
                                        item.setTime(0);
                                    } else {
                                        try {
                                            long times = Long.parseLong(posttime);
                                            String temp = System.currentTimeMillis() + "";
                                            if (temp.length() - (times + "").length() >= 3) {
                                                times = times * 1000;
                                            }
                                            userReview.setTime(times);
                                            item.setTime(times);
                                        } catch (Exception e) {
                                            item.setTime(0);
                                        }
                                    }
                                    item.setMessage(userReview);
                                    items.add(item);
                                } else if (conversationType.equals("3")) { // 即时通讯
                                    // Chat rows without a user_id are dropped.
                                    String userId = JsonUtils.getString(instantObject, "user_id");
                                    if (!TextUtils.isEmpty(userId)) {
                                        String userName = JsonUtils.getString(instantObject, "name");
                                        String userPortrait = JsonUtils.getString(instantObject, "rc_portrait");
                                        String mobile = JsonUtils.getString(instantObject, "mobile");
                                        String hideMobile = JsonUtils.getString(instantObject, "hide_mobile");
                                        String whatsApp = JsonUtils.getString(instantObject, "whats_app");
                                        String whatsAppUrl = JsonUtils.getString(instantObject, "whats_app_url");

                                        // The contact is saved before the conversation lookup, so
                                        // even rows with no local conversation update the cache
                                        // that the next local load reads.
                                        ContactDatabase.getInstance().saveContact(userId, userName, userPortrait);

                                        if (RongIM.getInstance() != null) {
                                            // A chat row becomes an item only when RongIM has a
                                            // local private conversation with that user; its time
                                            // is the local sent time, not a server value.
                                            Conversation conversation = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userId);
                                            if (conversation != null) {
                                                MessageContent messageContent = conversation.getLatestMessage();
                                                if (messageContent != null) {
                                                    UserInfo userInfo = messageContent.getUserInfo();
                                                    if (userInfo == null) {
                                                        userInfo = new UserInfo(userId, userName, Uri.parse(userPortrait));
                                                    } else {
                                                        userInfo.setName(userName);
                                                        userInfo.setPortraitUri(Uri.parse(userPortrait));
                                                    }
                                                    messageContent.setUserInfo(userInfo);
                                                }

                                                ConversationItem item = new ConversationItem();
                                                item.setType(conversationType);
                                                item.setTime(conversation.getSentTime());
                                                item.setConversation(conversation);
                                                // The contact fields go into spare display fields
                                                // that the click handler reads back: title,
                                                // subtitle, countText and timeText.
                                                item.setTitle(mobile);
                                                item.setSubtitle(hideMobile);
                                                item.setCountText(whatsApp);
                                                item.setTimeText(whatsAppUrl);
                                                items.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Sorted with MessageComparator using the "time" key and the "desc" argument; the
            // local list, in contrast, keeps RongIM's order.
            Collections.sort(items, new MessageComparator("time", "desc"));

            return items;
        }

        /**
         * As in showLocalConversations, an empty result keeps the current list rather than
         * clearing it.
         */
        protected void showConversations(List<ConversationItem> items) {
            if (items != null && items.size() > 0 && adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for confirmation, then removes chats locally or review threads on the server; any
     * exception while building the dialog is swallowed.
     */
    private void confirmRemove(final ConversationItem item) {
        try {
            if (item != null && !TextUtils.isEmpty(item.getType())) {
                // Chats are removed and their messages cleared through RongIM; both callbacks
                // ignore the outcome.
                if (item.getType().equals("3")) { // 即时通讯
                    final String userId = item.getConversation().getTargetId();
                    new AlertDialog.Builder(activity).setMessage("您確定移除會話嗎？").setTitle(R.string.sys_ask_quit_title).setPositiveButton(R.string.sys_btn_text_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean b) {
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean bool) {
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode coreErrorCode) {
                                        }
                                    });
                                    chatPrefs.setBoolean("isShowHint" + userId, false);

                                    // The row is dropped from the adapter at once, without waiting
                                    // for the RongIM callbacks.
                                    if (adapter != null && adapter.getItems() != null && adapter.getItems().contains(item)) {
                                        adapter.getItems().remove(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    // Review threads are deleted on the server and need the network; offline, a
                    // toast reports the error and the list is unchanged.
                    new AlertDialog.Builder(activity).setMessage("您確定移除會話嗎？").setTitle(R.string.sys_ask_quit_title).setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                new DeleteReviewTask(item).execute();
                            } else {
                                ToastHelper.showCustomToast(activity, activity.getString(R.string.sys_network_error));
                            }
                        }
                    }).setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the item passed to its constructor; the varargs given to execute() are unused, so the
     * item field alone decides the request.
     */
    private class DeleteReviewTask extends AsyncTask<ConversationItem, Integer, String> {
        private ConversationItem item;

        public DeleteReviewTask(ConversationItem item) {
            this.item = item;
        }

        @Override
        protected String doInBackground(ConversationItem... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }

        /**
         * Sends a signed request with the house's region name as type, its code suffix as post_id
         * and the access token, and returns the response text; it returns null when the item has
         * no review or no house.
         */
        protected String requestDelete(ConversationItem... params) {
            if (item != null) {
                UserReview userReview = item.getMessage();
                if (userReview != null) {
                    House house = userReview.getHouse();
                    if (house != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", house.getRegionName());
                        map.put("post_id", house.getHouseCodeSuffix());
                        map.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                        return SignatureUtils.signWithParams(ApiUrls.hideUserCommentUrl, map);
                    }
                }
            }
            return null;
        }

        /**
         * The row is removed only when the response parses and its status is "1"; any other
         * response leaves the list as it is.
         */
        protected void handleDeleteResult(String result) {
            if (!TextUtils.isEmpty(result) && item != null) {
                JSONObject json = JsonUtils.toJsonObject(result);
                if (json != null) {
                    String status = JsonUtils.getString(json, "status");
                    if (status.equals("1")) {
                        if (adapter != null && adapter.getItems() != null && adapter.getItems().contains(item)) {
                            adapter.getItems().remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
