/*
 * Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit.fragment.ConversationListFragment):
 * the signed-in user's conversations of the types that its address turns on (setUri with
 * "rong://<package>/conversationlist?<type name>=<true|false>"; true folds them, which this stand-in
 * does not do, so both values list the type), newest first, each with its title (user info from the
 * app, else the target id), the latest message's summary and the unread count. Taps go to the app's
 * ConversationListBehaviorListener, and a tap it leaves opens the conversation.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements RongIMClient.OnChangeListener {
    private final List<UIConversation> conversations = new ArrayList<>();
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private BaseAdapter adapter;

    public void setUri(Uri uri) {
        types.clear();
        for (String name : uri.getQueryParameterNames()) {
            Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
            if (type != null) {
                types.add(type);
            }
        }
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Each row holds only the title, with the unread count in parentheses, and the
            // summary, and convertView is never reused; the kit's own list also shows the target's
            // portrait and the latest message's time.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Context context = parent.getContext();
                UIConversation conversation = conversations.get(position);
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(24, 16, 24, 16);
                TextView title = new TextView(context);
                int unread = conversation.getUnReadMessageCount();
                title.setText(conversation.getUIConversationTitle() + (unread > 0 ? "  (" + unread + ")" : ""));
                title.setTextColor(Color.BLACK);
                TextView summary = new TextView(context);
                summary.setText(conversation.getConversationContent());
                summary.setTextColor(Color.DKGRAY);
                row.addView(title);
                row.addView(summary);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = conversations.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
                    RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(view.getContext(), view, conversations.get(position));
            }
        });
        RongIMClient.getInstance().addOnChangeListener(this);
        reload();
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

    public List<UIConversation> getConversations() {
        return conversations;
    }

    private void reload() {
        conversations.clear();
        if (!types.isEmpty()) {
            List<Conversation> list = RongIMClient.getInstance().getConversationList(
                    types.toArray(new Conversation.ConversationType[0]));
            if (list != null) {
                for (Conversation conversation : list) {
                    UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                    String title = user != null && user.getName() != null && !user.getName().isEmpty()
                            ? user.getName() : conversation.getTargetId();
                    conversations.add(new UIConversation(conversation, title, summaryOf(conversation.getLatestMessage())));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CharSequence summaryOf(MessageContent content) {
        if (content == null) return "";
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
        if (provider != null) {
            CharSequence summary = provider.getContentSummary(content);
            return summary == null ? "" : summary;
        }
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof InformationNotificationMessage) return ((InformationNotificationMessage) content).getMessage();
        return "";
    }
}
