/*
 * Stand-in for the RongCloud IM kit's conversation view (io.rong.imkit.fragment.ConversationFragment):
 * the messages of the conversation that the host activity was opened for (its
 * "rong://.../conversation/<type>?targetId=" address), oldest first, redrawn when the client's store
 * changes. A content type with a registered provider is drawn by it; text and notices get a plain
 * line; sent messages stand at the right, received ones at the left, notices in the middle.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment implements RongIMClient.OnChangeListener {
    private final List<UIMessage> messages = new ArrayList<>();
    /** Each message's provider view, made once and bound again, as the kit reuses a row of its type. */
    private final Map<Integer, View> itemViews = new HashMap<>();
    private MessageAdapter adapter;
    private ListView listView;
    private Conversation.ConversationType type;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null) {
            type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
        listView = new ListView(inflater.getContext());
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIMessage message = messages.get(position);
                RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                if (listener != null && listener.onMessageClick(view.getContext(), view, message.getMessage())) {
                    return;
                }
                IContainerItemProvider.MessageProvider provider = providerOf(message.getContent());
                if (provider != null) {
                    provider.onItemClick(((ViewGroup) view).getChildAt(0), position, message.getContent(), message);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UIMessage message = messages.get(position);
                RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                if (listener != null && listener.onMessageLongClick(view.getContext(), view, message.getMessage())) {
                    return true;
                }
                IContainerItemProvider.MessageProvider provider = providerOf(message.getContent());
                if (provider != null) {
                    provider.onItemLongClick(((ViewGroup) view).getChildAt(0), position, message.getContent(), message);
                }
                return true;
            }
        });
        reload();
        RongIMClient.getInstance().addOnChangeListener(this);
        return listView;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeOnChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onChanged() {
        reload();
    }

    private void reload() {
        messages.clear();
        if (type != null && targetId != null) {
            // All stored messages of the conversation are loaded at once and reloaded on each
            // change, whereas the kit's conversation view loads history in pages as the user
            // scrolls up.
            for (Message message : RongIMClient.getInstance().getHistoryMessages(type, targetId)) {
                messages.add(UIMessage.obtain(message));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<UIMessage> getMessages() {
        return messages;
    }

    private static IContainerItemProvider.MessageProvider<?> providerOf(MessageContent content) {
        return content == null ? null : RongIM.getMessageTemplate(content.getClass());
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /** Each row is built anew around the message's provider view (tied to its content type). */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            UIMessage message = messages.get(position);
            MessageContent content = message.getContent();
            IContainerItemProvider.MessageProvider<?> provider = providerOf(content);
            // Rows here show only the message, with no sender portrait or name as the kit's rows
            // show. The portrait click callbacks of RongIM.ConversationClickListener are never
            // called from this view; only the message click and long-click callbacks are.
            LinearLayout row = new LinearLayout(context);
            row.setPadding(16, 8, 16, 8);
            View item;
            boolean centered = content instanceof InformationNotificationMessage;
            if (provider != null) {
                item = itemViews.get(message.getMessageId());
                if (item == null) {
                    item = provider.newView(context, row);
                    itemViews.put(message.getMessageId(), item);
                }
                provider.bindView(item, position, message);
                ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
                centered = tag != null && tag.centerInHorizontal();
            } else {
                TextView text = new TextView(context);
                text.setPadding(20, 12, 20, 12);
                if (content instanceof TextMessage) {
                    text.setText(((TextMessage) content).getContent());
                    text.setTextColor(Color.BLACK);
                    GradientDrawable bubble = new GradientDrawable();
                    bubble.setCornerRadius(12);
                    bubble.setColor(message.getMessageDirection() == Message.MessageDirection.SEND ? 0xFFB7E38C : Color.WHITE);
                    text.setBackground(bubble);
                } else if (content instanceof InformationNotificationMessage) {
                    text.setText(((InformationNotificationMessage) content).getMessage());
                    text.setTextColor(Color.DKGRAY);
                    text.setBackgroundColor(0xFFDDDDDD);
                } else {
                    text.setText("[暫不支援的訊息]");
                    text.setTextColor(Color.DKGRAY);
                }
                item = text;
            }
            row.setGravity(centered ? Gravity.CENTER_HORIZONTAL
                    : message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
