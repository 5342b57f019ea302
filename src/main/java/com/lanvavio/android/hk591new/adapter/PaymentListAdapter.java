/*
 * Lists payment transaction records in a RecyclerView, adding a footer row while fewer than limit
 * records are loaded. Callers add pages with addItems, set limit to the total count, and must
 * notify the adapter themselves, since no method here does. Each record's pay type code chooses
 * its icon and the colour of its amount text.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易記錄(支付列表)
 */
public class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * 0 leaves the total unknown, so the footer keeps showing.
     */
    private int limit = 0;//取得的數據長度
    private List<RecordItem> items;

    public PaymentListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void addItems(List<RecordItem> addItems) {
        // Skipped when either list is null. Nothing is refreshed here.
        if (items != null && addItems != null && !items.contains(addItems)) {
            items.addAll(addItems);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isFull() {
        // True once the loaded count reaches a positive limit; with limit 0 the list never counts
        // as full.
        return limit > 0 && items.size() >= limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // 5 items with limit 10 give 6 positions, the last being the footer. 10 items with limit
        // 10 give 10 positions. No items give 0, which hides the footer too.
        if (items.size() > 0) {
            //判斷是否已滿
            if (limit > 0 && items.size() >= limit) {
                return items.size();
            } else {
                return items.size() + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // When full, every position is a row. Otherwise the position equal to the item count is
        // the footer, type 99.
        if (limit > 0 && items.size() >= limit) {
            return 1;
        } else if (items.size() > position) {
            return 1;
        }
        return 99;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            if (items != null && items.size() > position) {
                RecordItem item = items.get(position);
                // Pay type 1 uses the gold icon for category 31 and the red icon otherwise, with a
                // green amount. Type 2 has its own icon and an orange amount. Type 3 sets only the
                // icon, leaving the text colour this holder already had.
                if (item.getPayType().equals("1")) {
                    if (item.getCategory().equals("31")) {
                        listHolder.iconView.setImageResource(R.drawable.icon_gold_coins);
                    } else {
                        listHolder.iconView.setImageResource(R.drawable.red_coins_icon);
                    }
                    listHolder.statusText.setTextColor(Color.parseColor("#2dbe7c"));
                } else if (item.getPayType().equals("2")) {
                    listHolder.iconView.setImageResource(R.drawable.icon_otherpay_payment);
                    listHolder.statusText.setTextColor(Color.parseColor("#ff6600"));
                } else if (item.getPayType().equals("3")) {
                    listHolder.iconView.setImageResource(R.drawable.other_icon);
                }
                listHolder.titleText.setText(item.getTitle());
                listHolder.subtitleText.setText(item.getSubtitle());
                // statusText shows the record's amount, while priceText shows its price.
                listHolder.statusText.setText(item.getAmount());
                listHolder.priceText.setText(item.getPrice());
                listHolder.remarkText.setText(item.getRemark());
                // The divider is hidden only under the last record and is set both ways because
                // holders are recycled.
                if (items.size() - 1 == position) {
                    listHolder.dividerView.setVisibility(View.GONE);
                } else {
                    listHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types return null; only 1 and 99 are produced.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.recycler_item_payment_list, parent, false);
            return new ListHolder(view);
        } else if (viewType == 99) {
            View view = inflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
            return new FooterHolder(view);
        }
        return null;
    }

    /**
     * Looks up the row's views once per holder. The subtitle is written into the date view.
     */
    public class ListHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleText;
        private TextView subtitleText;
        private TextView statusText;
        private TextView priceText;
        private TextView remarkText;
        private TextView dividerView;

        public ListHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleText = itemView.findViewById(R.id.tv_order_text);
            remarkText = itemView.findViewById(R.id.tv_remark_text);
            subtitleText = itemView.findViewById(R.id.tv_date_text);
            statusText = itemView.findViewById(R.id.tv_status_text);
            priceText = itemView.findViewById(R.id.tv_price_text);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
