/*
 * Draws ContactsMessage chat items for the Rong IM kit. newView inflates a bubble that holds a
 * typing animation and a text view. bindContactsView fills the text with a greeting that names the
 * contact, plus optional tappable WhatsApp and call lines. The holder stored as the view's tag
 * links the two steps, so bindView needs a view made by newView. A tap on a link opens the
 * WhatsApp URL or the dialer through dialPhone and logs the tap with AnalyticsTracker;
 * getContentSummary gives the conversation-list preview.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.view.TypingView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * RongCloud的Provider
 */
@ProviderTag(
        messageContent = ContactsMessage.class,
        showProgress = false,
        showPortrait = true,
        centerInHorizontal = false
)
public class ContactsMessageProvider extends IContainerItemProvider.MessageProvider<ContactsMessage>{


    @Override
    public void bindView(View v, int position, ContactsMessage content, UIMessage message) {
        bindContactsView(v,position,content,message);
    }

    @Override
    public Spannable getContentSummary(ContactsMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, ContactsMessage content, UIMessage message) {
        onContactsClick(view,position,content,message);

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contacts_message, null);
        final ContactsMessageProvider.ViewHolder holder = new ContactsMessageProvider.ViewHolder();
        holder.messageView = (TextView) view.findViewById(R.id.tv_message);
        holder.typingView = (TypingView) view.findViewById(R.id.typing_view);
        holder.typingView.setPaintColor(Color.parseColor("#cccccc"));
        holder.typingView.setDelayMilliseconds(300L);// 设置间隔
        holder.typingView.setSize(context.getResources().getDimension(R.dimen.width254px), context.getResources().getDimension(R.dimen.width116px));
        holder.typingView.setSmallRadius(context.getResources().getDimension(R.dimen.width8px));
        holder.typingView.setBigRadius(context.getResources().getDimension(R.dimen.width12px));
        holder.typingView.setPaddingLeft(context.getResources().getDimension(R.dimen.width12px));
        // The animation plays once per inflated view: after 1500 ms the runnable stops it, hides
        // it and shows the text. Rebinding a recycled view in bindContactsView does not restart
        // it, so reused rows show the text at once.
        holder.typingView.start();
        holder.typingView.postDelayed(new Runnable() {

            @Override
            public void run() {
                holder.typingView.stop();
                holder.typingView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
            }
        },1500);
        view.setTag(holder);
        return view;
    }

    public void bindContactsView(final View view, int i, final ContactsMessage contactsMessage, UIMessage uiMessage){
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Sent messages get the right-hand bubble and received ones the left-hand bubble. Both
        // views are set, so the bubble stays the same when the animation gives way to the text.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.messageView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.typingView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.messageView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.typingView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        final String messageFirst = "您好，我是"+contactsMessage.getName()+"，關於這套房子的任何問題，我都可以為閣下解答。";
        String messageSecond = "";
        int wLen = 0;
        // Each optional line starts with a newline; wLen and dLen count that newline so the span
        // begins after it and only the label is clickable.
        if (!TextUtils.isEmpty(contactsMessage.getWhatsAppUrl())) {
            String textNewLine = "\n";
            wLen = textNewLine.length();
            messageSecond = "\nwhatsapp聯繫";
        }
        String messageThird = "";
        int dLen = 0;
        if (!TextUtils.isEmpty(contactsMessage.getMobile())) {
            String textNewLine = "\n";
            dLen = textNewLine.length();
            messageThird = "\n打電話聯繫";
        }
        final String content = messageFirst + messageSecond + messageThird;
        SpannableStringBuilder style=new SpannableStringBuilder(content);
        try {
            // Example: with a greeting of length L and both links, the WhatsApp span runs from
            // index L+1 up to L+11 and the call span from L+12 up to L+17, the end of the text.
            // Without WhatsApp, messageSecond and wLen are empty and zero, so the call span starts
            // at L+1.
            if (messageSecond.length() > 0) style.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget) {
                    // The URL is checked again at tap time, before the link is opened.
                    if (!TextUtils.isEmpty(contactsMessage.getWhatsAppUrl())) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse(contactsMessage.getWhatsAppUrl());
                        intent.setData(contentUrl);
                        view.getContext().startActivity(intent);
                        AnalyticsTracker.trackRongChat("動態輸入","點擊whatsApp");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // Links draw blue and underlined; postInvalidate asks the text view to redraw
                    // with that style.
                    ds.setColor(Color.parseColor("#0000ff"));
                    ds.setUnderlineText(true);
                    holder.messageView.postInvalidate();
                }
            }, messageFirst.length() + wLen, messageFirst.length() + messageSecond.length(), 33);
            // The call span is set even without a mobile number, in which case its range is empty.
            // An exception from either setSpan is caught, and the text is still set below.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dialPhone(view.getContext(), contactsMessage.getMobile());
                    AnalyticsTracker.trackRongChat("動態輸入","點擊打電話聯繫");
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(Color.parseColor("#0000ff"));
                    ds.setUnderlineText(true);
                    holder.messageView.postInvalidate();
                }
            }, messageFirst.length() + messageSecond.length() + dLen, content.length(), 33);
        }catch (Exception e){

        }
        holder.messageView.setText(style);
        // LinkMovementMethod routes taps to the ClickableSpan onClick methods; without it the
        // links would show but not respond.
        holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does nothing for a null or empty number. Otherwise it removes "-", then "轉". If removing "轉"
     * shortened the number, only the digits before "轉" are kept.
     * Example: "2345-6789轉123" becomes "23456789".
     */
    private void dialPhone( Context context, String phone) {
        if(phone == null || phone.equals("")){
            return;
        }
        String phoneCleaned = phone.replace("-", "");
        if (phoneCleaned.length() != phone.length()) {
            phone = phoneCleaned;
        }
        String phoneNMA = phone.replace("轉", "");
        if (phoneNMA.length() != phone.length()) {

            phone = phone.substring(0, phone.indexOf("轉"));
        } else {
            phone = phoneNMA;
        }
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        context.startActivity(intent);
    }

    public Spannable buildSummary(ContactsMessage data){
        // Returns null rather than an empty Spannable when there is no message or no summary text.
        if(data != null && !TextUtils.isEmpty(data.getContentSummary())) {
            return new SpannableString(data.getContentSummary());
        }else {
            return null;
        }
    }

    /**
     * A tap on the row itself does nothing; only the link spans in the text react.
     */
    public void onContactsClick(View v, int position, ContactsMessage content, UIMessage message){
    }
    /**
     * Kept as the inflated view's tag so bindContactsView reaches both views without looking them
     * up again.
     */
    class ViewHolder{
        TextView messageView;
        TypingView typingView;
    }


}
