package com.lanvavio.android.hk591new.ui.main.message.conversation;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.model.UserReview;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Rows of the messages tab: the fixed entries "4"–"7" (estate news, subscriptions, recommended
 * listings, customer service) first, then the review threads and chats that the controller loads.
 */
public class ConversationAdapter extends BaseAdapter {
    private static final String[][] FIXED = {
            {"4", "地產頭條"}, {"5", "我的訂閱"}, {"6", "推薦物件"}, {"7", "客戶服務"}};

    private final Activity activity;
    private final List<ConversationItem> items = new ArrayList<>();

    public ConversationAdapter(Activity activity) {
        this.activity = activity;
        setItems(new ArrayList<ConversationItem>());
    }

    public List<ConversationItem> getItems() {
        return items;
    }

    /**
     * Replaces the loaded rows; the fixed entries stay on top.
     */
    public void setItems(List<ConversationItem> loaded) {
        List<ConversationItem> keep = new ArrayList<>(loaded);
        items.clear();
        for (String[] f : FIXED) {
            ConversationItem item = new ConversationItem();
            item.setType(f[0]);
            item.setTitle(f[1]);
            items.add(item);
        }
        for (ConversationItem item : keep) {
            if (item != null && !isFixed(item.getType())) items.add(item);
        }
    }

    /**
     * Redraws the rows as they are, before a new load replaces them.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    private static boolean isFixed(String type) {
        for (String[] f : FIXED) if (f[0].equals(type)) return true;
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The last message as the chat list shows it: its provider's summary, else a text's words. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String summaryOf(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = content == null ? null : RongIM.getMessageTemplate(content.getClass());
        CharSequence summary = provider != null ? provider.getContentSummary(content)
                : content instanceof TextMessage ? ((TextMessage) content).getContent() : null;
        return summary == null ? "" : summary.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView title = convertView.findViewById(android.R.id.text1);
        TextView subtitle = convertView.findViewById(android.R.id.text2);
        ConversationItem item = items.get(position);
        String line1 = item.getTitle();
        String line2 = "";
        if ("1".equals(item.getType()) || "2".equals(item.getType())) {
            UserReview review = item.getMessage();
            if (review != null) {
                line1 = review.getName() + "：" + review.getQuestion();
                line2 = review.getContent();
            }
        } else if ("3".equals(item.getType()) && item.getConversation() != null) {
            line1 = item.getConversation().getTargetId();
            MessageContent content = item.getConversation().getLatestMessage();
            UserInfo user = content == null ? null : content.getUserInfo();
            if (user != null && !TextUtils.isEmpty(user.getName())) line1 = user.getName();
            line2 = summaryOf(content);
        }
        if (item.getTime() > 0) {
            line2 = DateFormat.format("yyyy-MM-dd HH:mm", item.getTime()) + (TextUtils.isEmpty(line2) ? "" : "  " + line2);
        }
        title.setText(line1);
        subtitle.setText(line2);
        subtitle.setVisibility(TextUtils.isEmpty(line2) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
