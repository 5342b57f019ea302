/*
 * Shows the signed-in user's chat conversation list, using the RongIM conversation list fragment,
 * and keeps the IM connection and the contact names and portraits behind it up to date. When
 * opened from a push message while the IM client is disconnected, it first gets a connection,
 * either with the token saved in ChatPrefs or with one fetched by TokenLoader, and only then loads
 * the list. Otherwise it loads the list at once. A connectivity receiver, onResume and the
 * RongSession callback each try to reconnect or refresh the empty view later. Background
 * AsyncTasks fetch user details over HTTP, cache them in ContactDatabase and push them into
 * RongIM's user info cache.
 */
package com.lanvavio.android.hk591new.rong;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.utils.ChatPrefs;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.network.HttpHelper;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatListActivity extends FragmentActivity implements ChatListCallback, RongIM.ConversationListBehaviorListener {
    /**
     * Holds the activity itself, so the inner receiver, the AsyncTasks and the dialog code can
     * reach it as a Context.
     */
    private Context context;
    /**
     * Preference store named "hk_591_chat". It holds the IM token ("rc_token"), user ids, display
     * info and per-conversation flags.
     */
    private ChatPrefs prefs;
    private ConversationListFragment conversationFragment;
    private LinearLayout emptyLayout;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Starts as the empty string, so the equals check in onCreate works even when the intent
     * carries no extra.
     */
    private String fromWhere = "";
    /**
     * Read once in onCreate from the application's user info. The portrait fallbacks in the
     * loaders compare it against "1" to "4".
     */
    private String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.arc_activity_chatlist);
        context = this;
        // The prefs must exist before the push branch below runs, because that branch reads
        // "rc_token" from them.
        prefs = new ChatPrefs("hk_591_chat", this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getString may still give null when the key maps to a null value, so containsKey
                // alone does not guarantee a non-null result.
                fromWhere = bundle.containsKey("fromWhere") ? bundle.getString("fromWhere") : "";
            }
        }
        if (BaseApplication.getInstance().getUserInfo() != null) {
            userType = BaseApplication.getInstance().getUserInfo().getUserType();
        }
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.chatlist_head_layout);
        ViewUtils.updateHeadLayout(headLayout);
        // Sets up the placeholder views and stores emptyLayout. refreshEmptyState and
        // refreshEmptyView depend on that field being set, so this call must come before either of
        // them.
        showEmptyView();
        // Defaults to DISCONNECTED, so a missing RongIM instance or client is treated as not
        // connected.
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus =
                RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            connectionStatus = RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus();
        }
        // In the push branch loadConversations is not called here. It runs from
        // handleConnectSuccess once the connection succeeds, because autoConnect is true in both
        // calls below.
        if (fromWhere.equals("push_message") &&
                connectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            //推送聊天消息，融云链接异常的情况
            if (NetworkUtils.isNetworkAvailable(this)) {
                String userToken = prefs.getString("rc_token");
                if (!TextUtils.isEmpty(userToken)) {
                    connectRong(userToken, true);
                } else {
                    // On API level 11 and above, executeOnExecutor with THREAD_POOL_EXECUTOR lets
                    // this task run in parallel with other AsyncTasks. Plain execute is used on
                    // older levels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The past flag "0" marks a first token request. After RongIM rejects a
                        // token, the retry sends "1" instead.
                        new TokenLoader(true, "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new TokenLoader(true, "0").execute();
                    }
                }
            } else {
                Toast.makeText(this, "網絡異常，請檢查網絡設置", Toast.LENGTH_SHORT).show();
            }
        } else {
            loadConversations();
        }
        // The receiver registered here is unregistered in onDestroy. That pairing keeps the
        // activity from leaking through the receiver.
        registerConnectivityReceiver();
        if (RongSession.notificationManager != null) {
            // Clears the notification with id 103 from RongSession's notification manager when the
            // list is opened.
            RongSession.notificationManager.cancel(103);
        }
        if (RongSession.getInstance() != null) {
            // Registers this activity as the ChatListCallback, so RongSession can later call
            // refreshEmptyView.
            RongSession.getInstance().registerCallback(this);
        }
        refreshEmptyState();
        MobclickAgent.onEvent(this, "RC_IM_Interface", "come_in_chat_list_activity");
    }

    /**
     * Fills the shared empty-holder view with its icon and text and makes it visible. It then
     * hides the separate chatlist_empty_layout. The layout's tag is set to the string of its
     * visibility so other code can read its state back later.
     */
    private void showEmptyView() {
        View emptyHolderView = findViewById(R.id.body_empty_layout);
        ImageView emptyIcon = (ImageView) emptyHolderView.findViewById(R.id.iv_empty_holder);
        TextView emptyText = (TextView) emptyHolderView.findViewById(R.id.tv_empty_holder);
        emptyIcon.setImageResource(R.drawable.ic_empty_pms);
        emptyText.setText("暫無聊天信息喲~");
        emptyHolderView.setVisibility(View.VISIBLE);
        emptyLayout = (LinearLayout) findViewById(R.id.chatlist_empty_layout);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setTag("GONE");
    }

    /**
     * Attaches a URI to the conversation list fragment found in the layout, then starts a
     * ConversationInfoLoader for the private conversations. That loader fills in names and
     * portraits. Any exception is swallowed, so a failure here leaves the list without a URI.
     */
    private void loadConversations() {
        try {
            if (Conversation.ConversationType.PRIVATE == null || Conversation.ConversationType.GROUP == null
                    || Conversation.ConversationType.DISCUSSION == null || Conversation.ConversationType.SYSTEM == null) {
                return;
            }
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            conversationFragment = (ConversationListFragment) fragmentManager.findFragmentById(R.id.frame_chatlist);
            if (conversationFragment != null) {
                // Each query parameter says whether that conversation type is shown aggregated.
                // With these values, private and system chats appear one by one, while groups and
                // discussions are collapsed into single entries.
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                        .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "true")
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                        .build();
                conversationFragment.setUri(uri);
                // Makes this activity receive the list's click and long-click events. See
                // onConversationClick and the handlers after it.
                RongIM.setConversationListBehaviorListener(this);
                List<Conversation> conversationList =
                        RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE);
                // The lookup is skipped when offline, because every contact not yet cached would
                // need an HTTP request.
                if (conversationList != null && NetworkUtils.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ConversationInfoLoader(conversationList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new ConversationInfoLoader(conversationList).execute();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows emptyLayout only when the client returns a null private conversation list. Any
     * non-null list, even an empty one, hides it. The tag is updated together with the visibility
     * so refreshEmptyView can decide whether work is needed.
     */
    private void refreshEmptyState() {
        try {
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null && emptyLayout != null) {
                List<Conversation> conversationList =
                        RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE);
                if (conversationList == null) {
                    emptyLayout.setTag("VISIBLE");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setTag("GONE");
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Connects RongIM with the given token. If the token is rejected, a new one is fetched with
     * past flag "1", and that fetch calls back into this method. autoConnect is passed along the
     * whole chain and decides whether the list is reloaded after success.
     */
    private void connectRong(final String userToken, final boolean autoConnect) {
        try {
            RongIM.connect(userToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new TokenLoader(autoConnect, "1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new TokenLoader(autoConnect, "1").execute();
                    }
                }

                @Override
                public void onSuccess(String userId) {
                    handleConnectSuccess(userId);
                }

                public void handleConnectSuccess(String userId) {
                    // The user id returned by RongIM is saved under "rc_userId" only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(userId) && prefs != null) {
                        prefs.put("rc_userId", userId);
                    }
                    // RongSession's cache is cleared on every successful connection, before the
                    // user's own info is fetched again.
                    RongSession.getInstance().clearCache();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new UserInfoLoader(userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new UserInfoLoader(userId).execute();
                    }
                    if (autoConnect) {
                        loadConversations();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Click handler that routes by view id. The back button returns to MainActivity. The
     * message-management text opens UserReviewActivity by class name and closes this screen.
     */
    public void onChatListClick(View view) {
        if (view.getId() == R.id.chatlist_left_btn) {
            openMainActivity();
        } else if (view.getId() == R.id.message_management_text) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.lanvavio.android.hk591new", "com.lanvavio.android.hk591new.ui.UserReviewActivity");
                ChatListActivity.this.startActivity(intent);
                ChatListActivity.this.finish();
                // Uses the same "remain" animation for both enter and exit, so the switch shows no
                // visible slide.
                overridePendingTransition(R.anim.arc_remain, R.anim.arc_remain);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. openMainActivity checks isFinishing,
        // so finish is not called a second time.
        super.onBackPressed();
        openMainActivity();
    }

    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.lanvavio.android.hk591new", "com.lanvavio.android.hk591new.ui.main.MainActivity");
        startActivity(intent);
        if (!this.isFinishing()) {
            finish();
        }
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        String title = uiConversation.getUIConversationTitle();
        String targetId = uiConversation.getConversationTargetId();
        openChatActivity(title, targetId);
        return true;
    }

    private void openChatActivity(String title, String targetId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("fromWhere", "chat_list");
        intent.putExtra("title", title);
        intent.putExtra("targetId", targetId);
        intent.setData(Uri.parse("rong://" + getPackageName() + "/conversation/private").buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
        startActivity(intent);
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        if (uiConversation != null) {
            try {
                final String targetId = uiConversation.getConversationTargetId();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.arc_item_msglist_dialog, null);
                final Dialog dialog = new Dialog(this.context, R.style.wyq_dialog_style);
                dialog.setCancelable(true);
                dialog.setContentView(dialogView);
                Button deleteButton = (Button) dialogView.findViewById(R.id.msg_list_move);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the conversation and clears its stored messages. Then it resets
                        // the two per-target flags, whose keys are the flag name followed by the
                        // targetId, for example "isShowHint" plus "42".
                        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, targetId);
                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, targetId);
                        prefs.put("isSendHouse" + targetId, false);
                        prefs.put("isShowHint" + targetId, false);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Re-checks the private list after the removal, so the empty layout can
                        // appear once the last conversation is gone.
                        refreshEmptyState();
                    }
                });
                // A tap on the dialog's own root view, outside the delete button, closes the
                // dialog without deleting anything.
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        // Both portrait handlers return true, so portrait taps and long presses do nothing on this
        // screen.
        return true;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (prefs != null) {
                // Sets "isRemind" to false in the prefs each time the list is shown.
                prefs.put("isRemind", false);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null. The resulting exception is caught by the
            // surrounding try, so the code after it still runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance() != null
                && RongIM.getInstance().getRongIMClient() != null ?
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() : null;
        // Reconnect only when the client exists and is neither connected nor connecting
        if (connectionStatus != null
                && connectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && connectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            // Reconnection here goes through RongLoginHelper with the app's "userId" preference,
            // not through connectRong and the stored token.
            String userId = prefs.getString("userId");
            RongLoginHelper.login(this, userId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void refreshEmptyView() {
        try {
            if (emptyLayout != null) {
                String visibility = (String) emptyLayout.getTag();
                if (!TextUtils.isEmpty(visibility) && visibility.equals("VISIBLE")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshEmptyState();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * On every connectivity change, if the IM client exists but is not CONNECTED and the network
     * is available, it reconnects. It uses the stored token or fetches a new one. autoConnect is
     * false, so the list is not reloaded afterwards.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null
                    && RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
                    != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                if (NetworkUtils.isNetworkAvailable(ChatListActivity.this.context)) {
                    String userToken = prefs.getString("rc_token");
                    if (!TextUtils.isEmpty(userToken)) {
                        connectRong(userToken, false);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new TokenLoader(false, "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new TokenLoader(false, "0").execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches a RongIM token over HTTP in the background. Back on the UI thread it saves the token
     * and connects with it. autoConnect is passed on to connectRong, and pastFlag is sent as the
     * "past" query parameter.
     */
    private class TokenLoader extends AsyncTask<String, Object, String> {
        private boolean autoConnect;
        private String pastFlag;

        public TokenLoader(boolean autoConnect, String pastFlag) {
            this.autoConnect = autoConnect;
            this.pastFlag = pastFlag;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleTokenResponse(result);
        }

        protected String fetchToken(String... params) {
            // The device id from DeviceIdUtils is sent as "appImei", next to the stored "userId",
            // so the server can issue a token for this device and user.
            String imei = DeviceIdUtils.getSoleId(context);
            String tokenUrl = "https://www.homes.example/api/rongCloud/getToken?user_id=" + prefs.getString("userId")
                    + "&appImei=" + imei + "&past=" + pastFlag;
            return HttpHelper.get(tokenUrl);
        }

        protected void handleTokenResponse(String result) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json;
                    String token;
                    json = new JSONObject(result);
                    // A missing or null "token" field is stored and used as the empty string. The
                    // previous "rc_token" value is overwritten either way.
                    token = json.isNull("token") ? "" : json.getString("token");
                    prefs.put("rc_token", token);
                    connectRong(token, autoConnect);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the connected user's own name and portrait in the background, after a successful
     * connection. All of the work happens in doInBackground. The returned response is not used by
     * any onPostExecute.
     */
    private class UserInfoLoader extends AsyncTask<String, Object, String> {
        private String userId;

        public UserInfoLoader(String userId) {
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchUserInfo(params);
        }

        protected String fetchUserInfo(String... params) {
            String response = HttpHelper.get("http://www.homes.example/api/rongCloud/getUserName/userId/" + userId);
            try {
                JSONObject json;
                String status, jsonData, userName = "", userPortrait = "";
                json = new JSONObject(response);
                status = json.isNull("status") ? "" : json.getString("status");
                // Only a "status" of "1" is handled. For any other status, and for an unparseable
                // response, nothing is stored.
                if (status.equals("1")) {
                    jsonData = json.getString("data");
                    json = new JSONObject(jsonData);
                    userName = json.isNull("name") ? "" : json.getString("name");
                    userPortrait = "http://statics.homes.example/user/images/default_user_portrait.png";
                    // Picks the fallback portrait. User types "2", "3" and "4" get the "mine"
                    // default image, and every other type gets the user default. For example, type
                    // "3" with no "rc_portrait" in the data ends up with the "mine" image.
                    if (!TextUtils.isEmpty(userType) && (userType.equals("2")
                            || userType.equals("3") || userType.equals("4"))) {
                        userPortrait = "http://statics.homes.example/user/images/default_mine_portrait.png";
                    }
                    // A non-null "rc_portrait" from the server always replaces the fallback chosen
                    // above.
                    userPortrait = json.isNull("rc_portrait") ? userPortrait : json.getString("rc_portrait");
                    if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userPortrait)) {
                        // An existing ContactDatabase entry is kept unchanged. RongIM's cache and
                        // the "rc_userName" and "rc_userPortrait" prefs are still refreshed with
                        // the fresh values.
                        if (!ContactDatabase.getInstance().hasContact(userId)) {
                            ContactDatabase.getInstance().saveContact(userId, userName, userPortrait);
                        }
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, userName, Uri.parse(userPortrait)));
                        prefs.put("rc_userName", userName);
                        prefs.put("rc_userPortrait", userPortrait);
                    }
                }
            } catch (Exception e) {
            }
            return response;
        }
    }

    /**
     * Makes sure every private conversation's target has a display name and portrait in RongIM's
     * user info cache. Targets missing from ContactDatabase are fetched over HTTP and saved.
     * Targets already present are served from the database.
     */
    private class ConversationInfoLoader extends AsyncTask<String, Object, String> {
        private List<Conversation> conversations;

        public ConversationInfoLoader(List<Conversation> conversations) {
            this.conversations = conversations;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchUserInfos(params);
        }

        protected String fetchUserInfos(String... params) {
            if (conversations != null) {
                for (int i = 0; i < conversations.size(); i++) {
                    // Each conversation has its own try block, so one failed request or bad
                    // response skips only that entry and the loop carries on.
                    try {
                        Conversation conversation = conversations.get(i);
                        if (conversation != null) {
                            String targetId = conversation.getTargetId();
                            if (!ContactDatabase.getInstance().hasContact(targetId)) {
                                String response = HttpHelper.get("http://www.homes.example/api/rongCloud/getUserName/userId/" + targetId);
                                JSONObject json = new JSONObject(response);
                                String status, jsonData, userName, userPortrait;
                                status = json.isNull("status") ? "" : json.getString("status");
                                if (status.equals("1")) {
                                    jsonData = json.getString("data");
                                    json = new JSONObject(jsonData);
                                    userName = json.isNull("name") ? "" : json.getString("name");
                                    // Unlike UserInfoLoader, this path sets no default image when
                                    // "rc_portrait" is absent.
                                    userPortrait = json.isNull("rc_portrait") ? "" : json.getString("rc_portrait");
                                    // A contact is saved only if at least one of name or portrait
                                    // came back non-empty, so a response with neither is requested
                                    // again next time.
                                    if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userPortrait)) {
                                        ContactDatabase.getInstance().saveContact(targetId, userName, userPortrait);
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, userName, Uri.parse(userPortrait)));
                                    }
                                }
                            } else {
                                Map<String, String> userInfoMap = ContactDatabase.getInstance().queryContact(targetId);
                                // The cached row is read through the map keys "rc_userName" and
                                // "rc_userPortrait". A missing name becomes the empty string.
                                String userName = userInfoMap.containsKey("rc_userName") ? userInfoMap.get("rc_userName") : "";
                                String userPortrait = "http://statics.homes.example/user/images/default_user_portrait.png";
                                // This fallback includes user type "1", unlike UserInfoLoader's
                                // check, which covers only "2" to "4". For example, type "1" with
                                // no cached portrait gets the "mine" default image here.
                                if (!TextUtils.isEmpty(userType) && (userType.equals("1")
                                        || userType.equals("2") ||
                                        userType.equals("3") || userType.equals("4"))) {
                                    userPortrait = "http://statics.homes.example/user/images/default_mine_portrait.png";
                                }
                                userPortrait = userInfoMap.containsKey("rc_userPortrait") ? userInfoMap.get("rc_userPortrait") : userPortrait;
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, userName, Uri.parse(userPortrait)));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }
    }
}
