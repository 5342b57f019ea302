/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM), which no registry here serves: the app's
 * entry to the chat client stand-in (io.rong.imlib.RongIMClient) plus what the kit adds on top of it:
 * the app's message providers and user info, its click and send listeners, and opening a
 * conversation screen by the "rong://<package>/conversation/<type>?targetId=&title=" address that the
 * app's chat activity is registered for.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface OnSendMessageListener {
        /** May change the message; null cancels the send. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /**
     * The kit's SentMessageErrorCode also names other causes of a failed send, such as a blacklist
     * rejection. Here every client error code except NOT_CONNECTED and PARAMETER_ERROR becomes
     * UNKNOWN, so a listener's onSent never sees those other causes.
     */
    public enum SentMessageErrorCode {
        UNKNOWN, NOT_CONNECTED, PARAMETER_ERROR;

        static SentMessageErrorCode of(RongIMClient.ErrorCode code) {
            if (code == RongIMClient.ErrorCode.NOT_CONNECTED) return NOT_CONNECTED;
            if (code == RongIMClient.ErrorCode.PARAMETER_ERROR) return PARAMETER_ERROR;
            return UNKNOWN;
        }
    }

    private static final RongIM instance = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new ConcurrentHashMap<>();
    private static final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static ConversationClickListener conversationClickListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    public static void init(Context context) {
        RongIMClient.init(context);
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        boolean hasDefault = false;
        for (IExtensionModule module : modules) {
            hasDefault |= module instanceof DefaultExtensionModule;
        }
        if (!hasDefault) {
            RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Keyed by the content type its ProviderTag names; a provider without the tag is ignored. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            templates.put(tag.messageContent(), provider);
        }
    }

    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentType) {
        return templates.get(contentType);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /** The cached user info, else the app's provider's answer (cached when asked to); may be null. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    // ---- conversations ----

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title, null);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle extras) {
        if (context == null || type == null || targetId == null || targetId.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return RongIMClient.getInstance().getConversationList(types);
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getConversation(type, targetId);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(RongIMClient.getInstance().removeConversation(type, targetId), callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(RongIMClient.getInstance().clearMessages(type, targetId), callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId), callback);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        boolean deleted = RongIMClient.getInstance().deleteMessages(messageIds);
        if (callback == null) return;
        if (deleted) callback.onSuccess(true);
        else callback.onError(RongIMClient.ErrorCode.MESSAGE_NOT_FOUND);
    }

    private static void answer(boolean done, RongIMClient.ResultCallback<Boolean> callback) {
        if (callback == null) return;
        if (done) callback.onSuccess(true);
        else callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
    }

    // ---- messages ----

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, callback);
    }

    /**
     * Sends through the client; the send listener set on RongContext sees the message first (and may
     * stop it) and is told how it went.
     */
    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                if (listener != null) listener.onSent(message, null);
                if (callback != null) callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (listener != null) listener.onSent(message, SentMessageErrorCode.of(errorCode));
                if (callback != null) callback.onError(message, errorCode);
            }
        });
    }
}
