/*
 * Shows money records, each a ShareInfo whose fields hold other data: title and desc are shown as
 * they are, imageUrl holds the post time, linkUrl the amount and shareTag its sign. A tag of "1"
 * is shown as a minus amount in green, and "2" as a plus amount in red.
 */
package com.lanvavio.android.hk591new.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.ShareInfo;
import com.lanvavio.android.baselib.base.BaseListAdapter;

public class MoneyListAdapter extends BaseListAdapter<ShareInfo> {

    private LayoutInflater inflater;

    public MoneyListAdapter(Context context) {
        super(context);
        // The inflater is fetched once from the inherited context and reused for every row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyHolder holder;

        ShareInfo share = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_money_list, null);
            holder = new MoneyHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.postTimeView = (TextView) convertView.findViewById(R.id.tv_posttime);
            convertView.setTag(holder);
        } else {
            holder = (MoneyHolder) convertView.getTag();
        }

        holder.titleView.setText(share.getTitle());
        holder.descView.setText(share.getDesc());
        // The post time is carried in the imageUrl field.
        holder.postTimeView.setText(share.getImageUrl());

        // getShareTag (the sign) must be non-null. A null or "0" amount shows "0" without a minus sign, so a zero
        // debit is never shown as "-0".
        if (share.getShareTag().equals("1")) {
            int chs_green = 0xFF28980A;
            holder.moneyView.setTextColor(chs_green);
            String text = "0";
            if (share.getLinkUrl() != null && !share.getLinkUrl().equals("0")) {
                text = "-" + share.getLinkUrl();
            }
            holder.moneyView.setText(text);
        } else if (share.getShareTag().equals("2")) {
            int chs_red = 0xFFFF5500;
            holder.moneyView.setTextColor(chs_red);
            holder.moneyView.setText("+" + share.getLinkUrl());
        }

        ShareInfo share2 = items.get(position);
        // The tag holds the record, so code handed this title view can read it back.
        holder.titleView.setTag(share2);

        return convertView;
    }

    private static class MoneyHolder {
        public TextView titleView;
        public TextView descView;
        public TextView moneyView;
        public TextView postTimeView;
    }

}
