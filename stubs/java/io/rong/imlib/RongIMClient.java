/*
 * Stand-in for the RongCloud IM client library (io.rong.imlib.RongIMClient), which no registry here
 * serves. It keeps the chats of this device in memory: each user's messages and conversations, kept
 * as the bytes each content type encodes and rebuilt through the registered types. A token issued by
 * the server stand-in ("rc.<userId>.<nonce>", see stubs/server) connects its user. A message sent to
 * another user is stored for both; the receiver's copy reaches the OnReceiveMessageListener when that
 * user connects, and a push notice for it is broadcast to the app (see io.rong.push).
 */
package io.rong.imlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(1, "not connected"),
        TOKEN_INCORRECT(2, "token incorrect"),
        PARAMETER_ERROR(3, "parameter error"),
        MESSAGE_NOT_FOUND(4, "message not found");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of this delivery follow. */
        boolean onReceived(Message message, int left);
    }

    /** Told, on the main thread, after any change to the signed-in user's messages. */
    public interface OnChangeListener {
        void onChanged();
    }

    private static final class Entry {
        int id;
        String owner;
        Conversation.ConversationType type;
        String targetId;
        String senderId;
        Message.MessageDirection direction;
        String objectName;
        byte[] data;
        Message.SentStatus sentStatus;
        int receivedFlag;
        long sentTime;
        long receivedTime;
        boolean counted;
        boolean delivered;
    }

    private static RongIMClient instance;
    private static Context appContext;
    private static TypingStatusListener typingStatusListener;
    private static final Map<String, Class<? extends MessageContent>> types = new LinkedHashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    private final List<Entry> entries = new ArrayList<>();
    /** owner|type|target of each conversation shown in its owner's list. */
    private final Set<String> listed = new HashSet<>();
    private final List<OnChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener connectionStatusListener;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private int nextId = 1;
    private long lastTime;

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        getInstance();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null) {
            synchronized (types) {
                types.put(tag.value(), type);
            }
        }
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    public static TypingStatusListener getTypingStatusListener() {
        return typingStatusListener;
    }

    /** Connects the user that the token names; a malformed token is answered by onTokenIncorrect. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        // The connect finishes inside this call, on the caller's thread, so the callback and the
        // delivery of waiting messages happen before connect returns; the real client connects
        // over the network and calls back later.
        RongIMClient client = getInstance();
        String userId = userIdOf(token);
        if (userId == null) {
            client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return client;
        }
        List<Message> pending;
        synchronized (client) {
            client.currentUserId = userId;
            pending = client.takeUndelivered(userId);
        }
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(userId);
        client.deliver(pending);
        client.changed();
        return client;
    }

    static String userIdOf(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !parts[0].equals("rc") || parts[1].isEmpty() || parts[2].isEmpty()) return null;
        return parts[1];
    }

    public void disconnect() {
        synchronized (this) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        changed();
    }

    /**
     * Here logout does exactly what disconnect does; in the real client, logout also stops remote
     * push notices, while disconnect keeps them coming.
     */
    public void logout() {
        disconnect();
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) connectionStatusListener.onChanged(newStatus);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        getInstance().connectionStatusListener = listener;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        changeListeners.remove(listener);
    }

    // ---- sending and inserting ----

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // The pushContent and pushData arguments are ignored here, whereas the real client uses
        // them for the remote push notice that an offline receiver gets. The send also ends within
        // this call: onAttached and then onSuccess (or onError) fire before sendMessage returns.
        MessageContent content = message == null ? null : message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        if (tag == null || message.getConversationType() == null || message.getTargetId() == null || message.getTargetId().isEmpty()) {
            if (callback != null) callback.onError(message, ErrorCode.PARAMETER_ERROR);
            return;
        }
        Entry mine;
        synchronized (this) {
            if (currentUserId == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                mine = null;
            } else {
                mine = add(currentUserId, message.getConversationType(), message.getTargetId(), currentUserId,
                        Message.MessageDirection.SEND, tag, content.encode());
                mine.sentStatus = Message.SentStatus.SENDING;
                fill(message, mine);
            }
        }
        if (mine == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (callback != null) callback.onAttached(message);
        synchronized (this) {
            mine.sentStatus = Message.SentStatus.SENT;
            if (!mine.targetId.equals(currentUserId)) {
                Entry theirs = add(mine.targetId, mine.type, currentUserId, currentUserId, Message.MessageDirection.RECEIVE, tag, mine.data);
                theirs.sentTime = mine.sentTime;
            }
        }
        message.setSentStatus(Message.SentStatus.SENT);
        if (callback != null) callback.onSuccess(message);
        changed();
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        insert(type, targetId, null, Message.MessageDirection.SEND, sentStatus, null, content, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
        insert(type, targetId, senderUserId, Message.MessageDirection.RECEIVE, null, receivedStatus, content, callback);
    }

    private void insert(Conversation.ConversationType type, String targetId, String senderId, Message.MessageDirection direction,
                        Message.SentStatus sentStatus, Message.ReceivedStatus receivedStatus, MessageContent content,
                        ResultCallback<Message> callback) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        Message message;
        ErrorCode error = null;
        synchronized (this) {
            if (currentUserId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (tag == null || type == null || targetId == null || targetId.isEmpty()) {
                error = ErrorCode.PARAMETER_ERROR;
            }
            if (error != null) {
                message = null;
            } else {
                Entry entry = add(currentUserId, type, targetId, senderId == null ? currentUserId : senderId, direction, tag, content.encode());
                entry.sentStatus = sentStatus;
                entry.receivedFlag = receivedStatus == null ? 0 : receivedStatus.getFlag();
                entry.delivered = true;
                message = new Message();
                fill(message, entry);
                message.setContent(content);
            }
        }
        if (error != null) {
            if (callback != null) callback.onError(error);
            return;
        }
        if (callback != null) callback.onSuccess(message);
        changed();
    }

    private Entry add(String owner, Conversation.ConversationType type, String targetId, String senderId,
                      Message.MessageDirection direction, MessageTag tag, byte[] data) {
        Entry entry = new Entry();
        entry.id = nextId++;
        entry.owner = owner;
        entry.type = type;
        entry.targetId = targetId;
        entry.senderId = senderId;
        entry.direction = direction;
        entry.objectName = tag.value();
        entry.data = data;
        entry.counted = (tag.flag() & MessageTag.ISCOUNTED) != 0;
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        entry.sentTime = now;
        entry.receivedTime = now;
        if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
            entries.add(entry);
            listed.add(key(owner, type, targetId));
        }
        return entry;
    }

    private static String key(String owner, Conversation.ConversationType type, String targetId) {
        return owner + "|" + type.getName() + "|" + targetId;
    }

    private void fill(Message message, Entry entry) {
        message.setMessageId(entry.id);
        message.setConversationType(entry.type);
        message.setTargetId(entry.targetId);
        message.setSenderUserId(entry.senderId);
        message.setMessageDirection(entry.direction);
        message.setObjectName(entry.objectName);
        message.setSentStatus(entry.sentStatus);
        message.setReceivedStatus(new Message.ReceivedStatus(entry.receivedFlag));
        message.setSentTime(entry.sentTime);
        message.setReceivedTime(entry.receivedTime);
    }

    private Message toMessage(Entry entry) {
        Message message = new Message();
        fill(message, entry);
        message.setContent(decode(entry.objectName, entry.data));
        return message;
    }

    /** Rebuilds content through its registered type's byte[] constructor; null for an unknown type. */
    static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (types) {
            type = types.get(objectName);
        }
        if (type == null) return null;
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            return null;
        }
    }

    private List<Message> takeUndelivered(String owner) {
        List<Message> pending = new ArrayList<>();
        for (Entry entry : entries) {
            if (!entry.delivered && owner.equals(entry.owner) && entry.direction == Message.MessageDirection.RECEIVE) {
                entry.delivered = true;
                pending.add(toMessage(entry));
            }
        }
        return pending;
    }

    private void deliver(List<Message> pending) {
        for (int i = 0; i < pending.size(); i++) {
            Message message = pending.get(i);
            if (receiveListener != null) {
                receiveListener.onReceived(message, pending.size() - 1 - i);
            }
            if (appContext != null) {
                PushNotificationMessage push = new PushNotificationMessage("im-" + message.getMessageId(),
                        message.getConversationType(), message.getTargetId(), message.getSenderUserId(), message.getObjectName(),
                        summary(message.getContent()));
                Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
                intent.setPackage(appContext.getPackageName());
                intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, push);
                appContext.sendBroadcast(intent);
            }
        }
    }

    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof InformationNotificationMessage) return ((InformationNotificationMessage) content).getMessage();
        return "[訊息]";
    }

    private void changed() {
        if (changeListeners.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnChangeListener listener : changeListeners) {
                    listener.onChanged();
                }
            }
        });
    }

    // ---- reading and removing ----

    /** The signed-in user's listed conversations of the given types, newest first; null when none. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... conversationTypes) {
        if (currentUserId == null) return null;
        Map<String, Conversation> found = new LinkedHashMap<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (!currentUserId.equals(entry.owner) || !isOneOf(entry.type, conversationTypes)) continue;
            String k = key(entry.owner, entry.type, entry.targetId);
            if (listed.contains(k) && !found.containsKey(k)) {
                found.put(k, conversationOf(entry.type, entry.targetId));
            }
        }
        for (String k : listed) {
            String[] parts = k.split("\\|", 3);
            Conversation.ConversationType type = Conversation.ConversationType.fromName(parts[1]);
            if (currentUserId.equals(parts[0]) && !found.containsKey(k) && isOneOf(type, conversationTypes)) {
                found.put(k, conversationOf(type, parts[2]));
            }
        }
        return found.isEmpty() ? null : new ArrayList<>(found.values());
    }

    private static boolean isOneOf(Conversation.ConversationType type, Conversation.ConversationType[] types) {
        if (types == null || types.length == 0) return true;
        for (Conversation.ConversationType t : types) {
            if (t == type) return true;
        }
        return false;
    }

    /** The conversation with targetId as it stands, or null when it is not listed. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null || type == null || !listed.contains(key(currentUserId, type, targetId))) return null;
        return conversationOf(type, targetId);
    }

    private Conversation conversationOf(Conversation.ConversationType type, String targetId) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(type);
        conversation.setTargetId(targetId);
        int unread = 0;
        Entry latest = null;
        for (Entry entry : entries) {
            if (!currentUserId.equals(entry.owner) || entry.type != type || !entry.targetId.equals(targetId)) continue;
            latest = entry;
            if (entry.direction == Message.MessageDirection.RECEIVE && entry.counted && (entry.receivedFlag & 1) == 0) unread++;
        }
        conversation.setUnreadMessageCount(unread);
        if (latest != null) {
            conversation.setLatestMessage(decode(latest.objectName, latest.data));
            conversation.setLatestMessageId(latest.id);
            conversation.setObjectName(latest.objectName);
            conversation.setSenderUserId(latest.senderId);
            conversation.setSentTime(latest.sentTime);
            conversation.setReceivedTime(latest.receivedTime);
        }
        return conversation;
    }

    /** The conversation's messages, oldest first (empty when not connected). */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = new ArrayList<>();
        if (currentUserId == null) return messages;
        for (Entry entry : entries) {
            if (currentUserId.equals(entry.owner) && entry.type == type && entry.targetId.equals(targetId)) {
                messages.add(toMessage(entry));
            }
        }
        return messages;
    }

    public synchronized int getTotalUnreadCount() {
        int unread = 0;
        if (currentUserId == null) return 0;
        for (Entry entry : entries) {
            if (currentUserId.equals(entry.owner) && entry.direction == Message.MessageDirection.RECEIVE
                    && entry.counted && (entry.receivedFlag & 1) == 0
                    && listed.contains(key(entry.owner, entry.type, entry.targetId))) {
                unread++;
            }
        }
        return unread;
    }

    /** Takes the conversation off the list; its messages stay until cleared. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            removed = currentUserId != null && type != null && listed.remove(key(currentUserId, type, targetId));
        }
        if (removed) changed();
        return removed;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            if (currentUserId == null) return false;
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                if (currentUserId.equals(entry.owner) && entry.type == type && entry.targetId.equals(targetId)) {
                    entries.remove(i);
                }
            }
        }
        changed();
        return true;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            if (currentUserId == null) return false;
            for (Entry entry : entries) {
                if (currentUserId.equals(entry.owner) && entry.type == type && entry.targetId.equals(targetId)) {
                    entry.receivedFlag |= 1;
                }
            }
        }
        changed();
        return true;
    }

    /** Deletes the signed-in user's messages with these ids; false when none of them is found. */
    public boolean deleteMessages(int[] messageIds) {
        boolean deleted = false;
        synchronized (this) {
            if (currentUserId == null || messageIds == null) return false;
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                if (!currentUserId.equals(entry.owner)) continue;
                for (int id : messageIds) {
                    if (entry.id == id) {
                        entries.remove(i);
                        deleted = true;
                        break;
                    }
                }
            }
        }
        if (deleted) changed();
        return deleted;
    }
}
