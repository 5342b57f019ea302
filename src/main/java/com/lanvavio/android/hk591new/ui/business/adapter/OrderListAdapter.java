/*
 * Shows OrderItem rows (name, amount, date) from item_order_list, with no footer and no click
 * handling, so the row count always equals the item count. addItems appends and clearItems
 * empties; neither notifies the RecyclerView, so the caller must do that after changing data.
 */
package com.lanvavio.android.hk591new.ui.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<OrderItem> items;

    public OrderListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Appends after the current orders; a null list is ignored.
     */
    public void addItems(List<OrderItem> list) {
        if (items != null && list != null && !items.contains(list)) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        // Every position is a data row, so one holder type is enough and onCreateViewHolder
        // ignores the view type.
        return items.size();
    }

    public class ListHolder extends RecyclerView.ViewHolder {

        TextView titleView, amountView, dateView;

        public ListHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.text_order_name);
            amountView = (TextView) itemView.findViewById(R.id.text_order_amount);
            dateView = (TextView) itemView.findViewById(R.id.text_order_date);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            // Positions at or past the list end bind nothing and keep whatever text the recycled
            // holder had.
            if (items.size() > position) {
                OrderItem item = items.get(position);
                listHolder.titleView.setText(item.getName());
                listHolder.dateView.setText(item.getDate());
                listHolder.amountView.setText(item.getAmount());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_order_list, viewGroup, false);
        return new ListHolder(view);
    }
}
