/*
 * Runs a one-to-one chat screen on top of the RongIM conversation UI. It adds a title that shows
 * the partner's typing or online state, a call button, and a wheel of stock phrases that fill the
 * input box. onCreate first takes the partner id and title from the intent's data URI, building
 * one from extras when none is given. It then wires listeners and views and inserts a local safety
 * notice once per partner. When the screen is opened from a house detail page, it also inserts a
 * local contacts card, whose message id is kept so onDestroy can delete it. Typing events reach
 * the title through uiHandler, and the online check appends to the title field that uiHandler
 * restores.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.ui.fragment.NotificationPopupDialog2;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.BundleUtil;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NotificationPermissionChecker;
import com.lanvavio.android.hk591new.util.cache.ContactsMessageCache;
import com.lanvavio.customview.view.dialog.MessageDialog;
import com.android.baselib.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity implements RongIM.ConversationClickListener, RongIM.OnSendMessageListener {

    /**
     * Message codes for uiHandler. They only need to differ from each other, and they choose
     * between the typing text, the speaking text and the saved title.
     */
    private static final int msgTyping = 200;
    private static final int msgSpeaking = 201;
    private static final int msgRestoreTitle = 202;
    private TextView titleText;

    private CacheStore prefs;
    private House house;

    //常用语
    private RelativeLayout commonWordsLayout;
    private RelativeLayout addCommonWordsLayout;
    private TextView commonWordsText;
    private WheelView wordWheel;
    private EditText inputEditText;
    private RongExtension rongExtension;

    /**
     * Shown title, read from the URI "title" parameter. checkUserOnline may append an online
     * suffix to it, and msgRestoreTitle shows this field again, so the suffix comes back after a
     * typing notice ends.
     */
    private String title = "";
    /**
     * Partner's user id, read from the URI "targetId" parameter. It filters typing events,
     * suffixes the per-partner pref keys and is the conversation id for every RongIM call here.
     * When it is empty, checkUserOnline and the unread clearing in closeChat are skipped.
     */
    private String targetId = "";

    private String mobile = "";
    private String whatsAppUrl = "";
    /**
     * Only the value "house_detail" changes behaviour. It shows the phrase wheel at start and
     * inserts the contacts card.
     */
    private String whereFrom = "";

    /**
     * The same list object is handed to CommonWordsAdapter and read by the scroll listener and
     * onSent, so all three see the same phrases.
     */
    private ArrayList<String> commonWords;

    /**
     * Id of the local contacts card, or -1 until its insert callback succeeds. onDestroy deletes
     * only ids above 0, so if the insert has not finished or has failed, nothing is deleted.
     */
    private int messageId = -1;


    /**
     * Created while the activity is instantiated, so it uses that thread's looper and lets the
     * typing callback change the title view. The null check drops messages that arrive before
     * initViews has found the title view, since the typing listener is registered earlier, in
     * initData.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (titleText!=null) {
                switch (msg.what) {
                    case msgTyping:
                        titleText.setText("對方正在輸入");
                        break;
                    case msgSpeaking:
                        titleText.setText("對方正在講話");
                        break;
                    case msgRestoreTitle:
                        titleText.setText(title);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Callers that open this screen by class name the partner in "target_uid"/"target_name".
        if (getIntent().getData() == null && getIntent().hasExtra("target_uid")) {
            getIntent().setData(Uri.parse("rong://" + getPackageName() + "/conversation/private").buildUpon()
                    .appendQueryParameter("targetId", getIntent().getStringExtra("target_uid"))
                    .appendQueryParameter("title", BundleUtil.getString(getIntent().getExtras(), "target_name")).build());
        }
        setContentView(R.layout.activity_chat);

        // initData must run first: initViews reads title, mobile and whereFrom, and
        // insertHintMessage needs the prefs created there.
        initData();
        initViews();

        insertHintMessage();
        if (whereFrom.equals("house_detail")){
            insertContactsMessage();
        }

        checkUserOnline();

        AnalyticsTracker.trackRongChat("會話界面", "進入會話界面");
    }

    private void initData(){
        Intent intent  = getIntent();
        if (intent!=null){
            if (intent.getData()!=null){
                // getQueryParameter yields null for an absent parameter, so a URI missing one of
                // these leaves that field null instead of "".
                title = intent.getData().getQueryParameter("title");
                targetId = intent.getData().getQueryParameter("targetId");
            }

            Bundle bundle = intent.getExtras();
            mobile = BundleUtil.getString(bundle, "mobile");
            whatsAppUrl = BundleUtil.getString(bundle, "whatsAppUrl");
            whereFrom = BundleUtil.getString(bundle, "where_from");
            if (bundle!=null){
                if (bundle.containsKey("house")){
                    house = (House)bundle.getSerializable("house");
                }
            }
        }
        // Store for the per-partner hint flags and ids, and for the "rc_userId" read by
        // insertContactsMessage.
        prefs = new CacheStore("hk_591_chat", this);

        // Registers this activity for message clicks, portrait clicks and send events. The
        // callbacks below only log or return the message unchanged.
        RongIM.setConversationClickListener(this);
        RongContext.getInstance().setOnSendMessageListener(this);
        // Shows the partner's typing state only for a private conversation with this targetId. An
        // empty collection restores the title. Otherwise only the first status is read, and a
        // content type other than text or voice leaves the title as it is.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType conversationType, String userId, Collection<TypingStatus> collection) {
                //当输入状态的会话类型和targetID与当前会话一致时，才需要显示

                if (conversationType.equals(Conversation.ConversationType.PRIVATE) && userId.equals(targetId)) {
                    int count = collection.size();
                    if (count > 0) {
                        Iterator<TypingStatus> iterator = collection.iterator();
                        TypingStatus status = iterator.next();
                        String objectName = status.getTypingContentType();


                        // Taking the object names from the SDK classes' MessageTag annotations
                        // keeps the comparison matched to the tags the SDK itself sends.
                        MessageTag text = TextMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voice = VoiceMessage.class.getAnnotation(MessageTag.class);
                        //匹配对方正在输入的是文本消息还是语音消息
                        if (objectName.equals(text.value())) {

                            uiHandler.sendEmptyMessage(msgTyping);
                        } else if (objectName.equals(voice.value())) {

                            uiHandler.sendEmptyMessage(msgSpeaking);
                        }
                    } else {

                        uiHandler.sendEmptyMessage(msgRestoreTitle);

                    }
                }
            }
        });

    }

    private void initViews(){
        titleText = (TextView)findViewById(R.id.chat_title_text);
        titleText.setText(title);

        //退出
        findViewById(R.id.chat_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChat();
            }
        });

        ImageView ivChatRight = (ImageView)findViewById(R.id.iv_chat_right);

        // The parent of the icon is toggled, so the whole call button area disappears when there
        // is no number.
        if (!TextUtils.isEmpty(mobile)) {
            ((View) ivChatRight.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) ivChatRight.getParent()).setVisibility(View.GONE);
        }

        ivChatRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(mobile);
            }
        });

        commonWordsLayout = (RelativeLayout)findViewById(R.id.rl_commonly_words);
        if (whereFrom.equals("house_detail")) {
            commonWordsLayout.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackRongChat("常用語", "默認顯示常用語列表");
        } else {
            commonWordsLayout.setVisibility(View.GONE);
        }

        addCommonWordsLayout = (RelativeLayout)findViewById(R.id.rl_add_commonly_words);
        addCommonWordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCommonWordsDialog();
            }
        });
        commonWordsText = (TextView)findViewById(R.id.tv_commonly_words);
        commonWordsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list also hides the soft keyboard and collapses an expanded
                // RongExtension panel. Closing it changes nothing else.
                if (commonWordsLayout!=null) {
                    if (commonWordsLayout.getVisibility() == View.VISIBLE) {
                        commonWordsLayout.setVisibility(View.GONE);
                    } else {
                        commonWordsLayout.setVisibility(View.VISIBLE);
                        AnalyticsTracker.trackRongChat("常用語", "點擊顯示常用語列表");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commonWordsLayout.getWindowToken(), 0);

                        if (rongExtension!=null&&rongExtension.isExtensionExpanded()){
                            rongExtension.collapseExtension();
                        }
                    }
                }
            }
        });

        wordWheel = (WheelView)findViewById(R.id.wheel_view);
        wordWheel.setWheelBackground(R.color.transparent);
        wordWheel.setWheelForeground(R.color.transparent);
        wordWheel.setWheelForeground(R.drawable.wheel_val_holo);
        wordWheel.setShadowColor(Color.WHITE,0x88ffffff,0x00ffffff);
        wordWheel.setVisibleItems(3); // Number of items
        // If the cache returns an empty list, six default phrases are added to it. A null list
        // stays null, and the adapter then reports zero items.
        commonWords = ContactsMessageCache.getInstance().loadMessages();
        if (commonWords!=null&&commonWords.size()<=0){
            commonWords.add("有否單位詳情？");
            commonWords.add("可否約得睇樓？");
            commonWords.add("是否仍然在售？");
            commonWords.add("是否仍然出租？");
            commonWords.add("有否議價空間？");
            commonWords.add("有沒有其他類似樓盤？");
        }
        wordWheel.setViewAdapter(new CommonWordsAdapter(ChatActivity.this, commonWords));
        wordWheel.addChangingListener(new kankan.wheel.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        wordWheel.addScrollingListener(new kankan.wheel.widget.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Redraws the wheel so that the item colours set in CommonWordsAdapter.getItem
                // follow the new current item.
                wordWheel.invalidate();
                int selectItemIndex = wordWheel.getCurrentItem();
                String selectCommonWords = "";
                // An index outside the list, or an empty phrase, leaves the input untouched.
                // Otherwise the phrase replaces the input text and the cursor goes to its end.
                if (commonWords!=null&&commonWords.size()>selectItemIndex) {
                    selectCommonWords = commonWords.get(selectItemIndex);
                }
                if (inputEditText!=null){
                    if (!TextUtils.isEmpty(selectCommonWords)) {
                        inputEditText.setText(selectCommonWords);

                        inputEditText.setSelection(selectCommonWords.length());
                        inputEditText.setCursorVisible(true);
                    }
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        // Collects only the views that exist at this moment, so views added later get no listener.
        // A view keeps a single touch listener, so the one set on the input box further down
        // replaces the one set here.
        List<View> viewList = findAllViews(this.getWindow().getDecorView());

        // Tapping outside the common words list hides it and the soft keyboard
        for(int i=0; i<viewList.size(); ++i) {
            View view = (View)viewList.get(i);
            if(view != null) {

                // The audio input toggle is skipped, so any touch listener it already has is not
                // replaced.
                if (view.getId() == R.id.rc_audio_input_toggle){
                    continue;
                }

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Taps on the phrase toggle and the wheel are exempt, because hiding the
                        // list here would fight the toggle's own click. Returning false leaves the
                        // touch unconsumed, so normal clicks still run.
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            if (v.getId() != R.id.tv_commonly_words &&
                                    v.getId() != R.id.wheel_view){
                                if (commonWordsLayout!=null) {
                                    commonWordsLayout.setVisibility(View.GONE);
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                        return false;

                    }
                });
            }
        }

        rongExtension = (RongExtension)findViewById(R.id.rc_extension);
        inputEditText = rongExtension.getInputEditText();
        // A tap on the input collapses the extension panel, hides the phrase list and shows the
        // keyboard. Returning false lets the EditText still take focus and place its cursor.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (rongExtension!=null&&rongExtension.isExtensionExpanded()){
                        rongExtension.collapseExtension();
                    }
                    if (commonWordsLayout!=null) {
                        commonWordsLayout.setVisibility(View.GONE);
                    }
                    if (rongExtension!=null) {
                        rongExtension.showSoftInput();
                    }
                }
                return false;
            }
        });
    }

    private void showAddCommonWordsDialog(){
        // The dialog is cancelable when shown, then made non-cancelable, so back and outside
        // touches no longer close it. Its two buttons are the only way out, and both dismiss it.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setCancelable(false);

        dialog.setTitleHeight(getResources().getDimension(R.dimen.width121px));
        dialog.setDialogSize(getResources().getDimension(R.dimen.width682px), getResources().getDimension(R.dimen.width300px));

        dialog.getTitleView().setText("添加常用語");
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width43px));
        dialog.getTitleView().setTextColor(Color.parseColor("#333333"));
        dialog.getTitleView().setVisibility(View.VISIBLE);

        dialog.getMessageView().setVisibility(View.GONE);

        dialog.getInputView().setVisibility(View.VISIBLE);
        dialog.getInputView().setHint("請添加快捷短語");
        dialog.getInputView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width43px));

        dialog.getCancelButton().setText(R.string.sys_btn_text_cancel);
        dialog.getCancelButton().setTextColor(Color.parseColor("#999999"));
        dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width43px));

        dialog.getConfirmButton().setText(R.string.sys_btn_text_ok);
        dialog.getConfirmButton().setTextColor(Color.parseColor("#FF8000"));
        dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width43px));

        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null){
                    dialog.getInputView().getText().toString();
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Walks the tree depth first, adding each child before its own descendants. The root itself is
     * not included, and a view that is not a ViewGroup gives an empty list. For example,
     * decor→A(B,C) gives [A, B, C].
     */
    private List<View> findAllViews(View parentView) {
        List<View> viewList = new ArrayList();
        if(parentView != null && parentView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)parentView;

            for(int i = 0; i < parent.getChildCount(); ++i) {
                View child = parent.getChildAt(i);
                viewList.add(child);
                viewList.addAll(this.findAllViews(child));
            }
        }

        return viewList;
    }

    private void dialPhone(String phoneNo) {

        // A null or empty number opens nothing.
        if (phoneNo == null || phoneNo.equals("")) {
            return;
        }
        // Only a number containing 轉 is ever cut. For example, "2345-6789轉123" becomes
        // "23456789", the part before 轉. A number without 轉 keeps its full length.
        phoneNo = phoneNo.replace("-", "");
        int oldLen = phoneNo.length();
        String beforeExt = phoneNo;
        phoneNo = phoneNo.replace("轉", "");
        int newLen = phoneNo.length();
        // Numbers with an extension keep only the digits before it
        if (oldLen != newLen) {
            // indexOf finds the first 轉, so if there are several, everything from the first one on
            // is dropped.
            phoneNo = beforeExt.substring(0, beforeExt.indexOf("轉"));
        }

        String phone = "tel:" + phoneNo;
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        startActivity(intent);
        AnalyticsTracker.trackRongChat("撥打電話", "撥打電話");
    }

    /**
     * Runs once per partner. The "isShowHint"+targetId flag is set only in the success callback,
     * so after a failed insert the notice is tried again the next time the screen opens. The new
     * message's id is kept under "hintId"+targetId.
     */
    private void insertHintMessage(){
         if (prefs==null){
             return;
         }
        if (!prefs.getBoolean("isShowHint" + targetId)) {

            Conversation.ConversationType conversationType= Conversation.ConversationType.PRIVATE;
            io.rong.imlib.model.Message.SentStatus status = io.rong.imlib.model.Message.SentStatus.SENT;
            RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    prefs.setBoolean("isShowHint" + targetId, true);
                    prefs.setInt("hintId" + targetId, message.getMessageId());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            };
            InformationNotificationMessage message = new  InformationNotificationMessage("為保障您的個資及財產安全，請勿在交談過程中留下您的個人資料，以免個資外洩。");
            RongIM.getInstance().insertOutgoingMessage(conversationType, targetId, status, message, callback);
        }
    }

    /**
     * Adds the partner's contact card to the conversation as an incoming message sent by the
     * "rc_userId" stored in prefs. It runs on every open from a house detail page, and its id is
     * kept in messageId so onDestroy can delete it.
     */
    private void insertContactsMessage(){
        String uid = prefs.getString("rc_userId");
        Conversation.ConversationType conversationType= Conversation.ConversationType.PRIVATE;

        ContactsMessage contactsMessageMessage = new ContactsMessage(title, whatsAppUrl, mobile);
        io.rong.imlib.model.Message.ReceivedStatus receivedStatus = new io.rong.imlib.model.Message.ReceivedStatus(1);

        RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                messageId = message.getMessageId();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        };


        RongIM.getInstance().insertIncomingMessage(conversationType, targetId, uid, receivedStatus, contactsMessageMessage, callback);

    }

    private void checkUserOnline(){
        if (TextUtils.isEmpty(targetId)){
            return;
        }
        // The response must have "status" "1", and "data" is read as a string and parsed again as
        // JSON with its own "status". Only an inner "1" marks the partner online.
        String requestUrl = "https://www.property.example/api/rongCloud/checkUserOnline?userId=" + targetId;
        HttpRequestManager.getInstance().get(requestUrl, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = JsonUtils.toJsonObject(result);
                        String status = JsonUtils.getString(jsonObject, "status");
                        if (status.equals("1")){
                            String dataString = JsonUtils.getString(jsonObject, "data");
                            JSONObject dataObj = JsonUtils.toJsonObject(dataString);
                            String onlineStatus = JsonUtils.getString(dataObj, "status");
                            if (onlineStatus.equals("1")){
                                // Appended to the title field, not only to the view, so the suffix
                                // survives a typing notice; the restore message reads this field.
                                title += "(在线)";
                                if (titleText!=null){
                                    titleText.setText(title);
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        });

    }

    private void closeChat(){
        if (!TextUtils.isEmpty(targetId)) {
            // Marks the partner's messages as read. The callbacks are empty, so the result does
            // not delay closing.
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        finish();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception here, such as when no view has focus, is caught so that closing still
            // completes.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }catch (Exception e){

        }
    }

    /**
     * Whole seconds since the epoch, as a string; for example, 5,999 ms gives "5".
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void showNotificationDialogIfNeeded(){
        NotificationPermissionChecker checker = new NotificationPermissionChecker();
        boolean isPermissionAccepted = checker.areNotificationsEnabled(this);
        if (!isPermissionAccepted) {
            // The last time the dialog was shown is kept in seconds under this key. The default
            // "0" makes the first check always pass the interval.
            String lastNotificationDialogShower = (String) SpUtils.getValue(this, "LastNotificationDialogFragment", "0");
            if (lastNotificationDialogShower != null && lastNotificationDialogShower.length() >= 0) {
                int lastShowerTimestamp = Integer.parseInt(lastNotificationDialogShower);

                int currentTimestamp = Integer.parseInt(currentTimestamp());
                // Show at most once a week
                boolean isExpired = currentTimestamp - lastShowerTimestamp >= 604800;
                if (isExpired) {
                    NotificationPopupDialog2 notificationPopupDialog = new NotificationPopupDialog2();
                    notificationPopupDialog.setCancelable(false);
                    notificationPopupDialog.show(getSupportFragmentManager(), "dialog");
                    // The new time is stored right after showing, which starts the next seven-day
                    // wait. The following event records a view of the dialog from the chat screen.
                    SpUtils.putValue(this, "LastNotificationDialogFragment", "" + currentTimestamp);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("item", "chat");
                    params.put("action", "view");
                    MobclickAgent.onEvent(this, "Notification_Dialog_Pop", params);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the system settings with notifications still
        // off can show the dialog again once the interval has passed.
        showNotificationDialogIfNeeded();
        // Keeps the keyboard from opening on its own when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        if (message!=null){
            MessageContent content = message.getContent();
            if (content!=null) {
                if (content instanceof TextMessage) {
                    String msg = ((TextMessage) content).getContent();
                    // contains compares whole strings, so only a phrase sent unchanged is counted;
                    // an edited phrase is not logged.
                    if (commonWords!=null&&commonWords.contains(msg)) {
                        AnalyticsTracker.trackRongChat("發送常用語", "" + msg);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
    }

    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        return message;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    /**
     * Feeds the phrase wheel from the same list object the activity holds. An index outside the
     * list gives empty text, and a null or empty list gives no items.
     */
    private class  CommonWordsAdapter extends kankan.wheel.widget.adapters.AbstractWheelTextAdapter {
        private ArrayList<String> words;
        protected CommonWordsAdapter(Context context, ArrayList<String> words) {
            super(context, R.layout.item_list_name, 0);
            this.words = words;
            setItemTextResource(R.id.tv_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textItem = (TextView) view.findViewById(R.id.tv_name);
            // The current item is drawn black and the others grey, which marks the phrase that a
            // finished scroll will put into the input.
            if(index == wordWheel.getCurrentItem()) {
                textItem.setTextColor(Color.parseColor("#000000"));
            } else {
                textItem.setTextColor(Color.parseColor("#808080"));
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return (words != null && words.size() > 0) ? words.size() : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return (words != null && words.size() > index) ? words.get(index) : "";
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending title updates so none reach the view after the screen is destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        try {
            // Only the contacts card is deleted. The hint notice stays in the conversation, and
            // its flag keeps it from being inserted again.
            if (messageId>0){
                int[] delIds = {messageId};
                RongIM.getInstance().deleteMessages(delIds, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }catch (Exception e){
        }
    }
}
