/*
 * An IMKit message provider for RongCloudMessage. The kit calls newView to create a row view and
 * bindView each time that view shows a message. getContentSummary supplies the message's short
 * text form, and onItemClick handles taps. newView keeps the child views in a ViewHolder stored as
 * the view's tag, so bindView does not search for them again.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvavio.android.hk591new.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Draws the house card that a detail page sends into a chat (RongCloudMessage): photo, title, area
 * and price; a tap opens the listing's link in HtmlActivity.
 */
@ProviderTag(messageContent = RongCloudMessage.class, showProgress = false, showPortrait = true, centerInHorizontal = false)
public class RongCloudMessageProvider extends IContainerItemProvider.MessageProvider<RongCloudMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.iv_house_message_image);
        holder.title = (TextView) view.findViewById(R.id.tv_house_message_title);
        holder.area = (TextView) view.findViewById(R.id.tv_house_message_area);
        holder.price = (TextView) view.findViewById(R.id.tv_house_message_price);
        // bindView reads the holder back from this tag, so every view it receives must have come
        // from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, RongCloudMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages get the right-hand bubble and received ones the left-hand bubble. The
        // background is set on every bind because a reused view may have shown a message of the
        // other direction.
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        holder.title.setText(content.getTitle());
        holder.area.setText(content.getArea());
        // A null price becomes empty, and the unit is appended only when present. Price "12000"
        // with unit "/month" shows "12000/month"; with no unit it shows just "12000".
        String price = content.getPrice() == null ? "" : content.getPrice();
        holder.price.setText(TextUtils.isEmpty(content.getPriceUnit()) ? price : price + content.getPriceUnit());
        // Glide loads the photo asynchronously into the holder's ImageView; no load starts when
        // the path is empty.
        if (!TextUtils.isEmpty(content.getImagePath())) {
            Glide.with(v.getContext()).load(content.getImagePath()).into(holder.image);
        }
    }

    @Override
    public Spannable getContentSummary(RongCloudMessage data) {
        // Null data yields no summary. Otherwise a fixed tag comes before the title, and a missing
        // title leaves just the tag.
        return data == null ? null : new SpannableString("[房屋] " + (data.getTitle() == null ? "" : data.getTitle()));
    }

    @Override
    public void onItemClick(View view, int position, RongCloudMessage content, UIMessage message) {
        // A card without a link does nothing when tapped.
        if (content == null || TextUtils.isEmpty(content.getLinkUrl())) {
            return;
        }
        Intent intent = new Intent(view.getContext(), HtmlActivity.class);
        intent.putExtra("title", content.getTitle());
        intent.putExtra("jump_url", content.getLinkUrl());
        view.getContext().startActivity(intent);
    }

    /**
     * Holds the four child views found once in newView.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView area;
        TextView price;
    }
}
