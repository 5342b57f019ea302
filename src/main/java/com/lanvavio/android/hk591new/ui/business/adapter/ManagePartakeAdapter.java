/*
 * Lists partaken items from item_user_partaker, showing name, date, title, info, price and area,
 * with two action buttons. Each button forwards the tapped item and its index to its own
 * HouseTypeSelectListener. As in the other listing adapters, a refresh_footer row trails the items
 * while no positive limit has been reached, and an empty list shows nothing. addItems, clearItems
 * and removeItem only edit the backing list, so the caller has to notify the RecyclerView after
 * each change. Positions for clicks are resolved at tap time so they stay valid after removals.
 */
package com.lanvavio.android.hk591new.ui.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.ListingItem;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ManagePartakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<ListingItem> items;
    /**
     * Values of 0 or below disable the cap; only a positive value can remove the footer.
     */
    private int limit;//0表示不限制
    private HouseTypeSelectListener primaryListener;
    private HouseTypeSelectListener secondaryListener;

    //limit: 0表示不限制,大于0时数量达到limit后不再显示底部加载项
    public ManagePartakeAdapter(Context context) {
        this.limit = 0;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Adds the given items after the current ones; null is ignored.
     */
    public void addItems(List<ListingItem> list) {
        if (items != null && list != null && !items.contains(list)) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Indexes at or past the list size leave the list untouched.
     */
    public void removeItem(int index) {
        if (items != null && items.size() > index) {
            items.remove(index);
        }
    }

    public void setSecondaryListener(HouseTypeSelectListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public void setPrimaryListener(HouseTypeSelectListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Stores 0 in place of a negative limit and returns it, so callers never see a negative cap.
     */
    public int getLimit() {
        if (limit < 0) {
            limit = 0;
        }
        return limit;
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * Same test as the footer logic: true once a positive limit is reached.
     */
    public boolean isFull() {
        if (limit > 0 && items.size() >= limit) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Example: limit 0 with 8 items gives 9 rows (8 data rows plus the footer); limit 8 with 8
        // items gives 8 rows.
        if (items.size() > 0) {
            if (limit > 0 && items.size() >= limit) {
                return items.size();
            } else {
                return items.size() + 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the cap reached, every position is a data row; otherwise the position just past the
        // last item is the footer.
        if (limit > 0 && items.size() >= limit) {
            return 1;
        } else if (items.size() > position) {
            return 1;
        } else {
            return 99;
        }
    }

    public class ListHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView, statusView, primaryAction, secondaryAction, infoView, priceView, areaView;

        public ListHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.text_item_title);
            dateView = (TextView) itemView.findViewById(R.id.text_item_date);
            statusView = (TextView) itemView.findViewById(R.id.text_item_status);
            primaryAction = (TextView) itemView.findViewById(R.id.btn_item_action_primary);
            secondaryAction = (TextView) itemView.findViewById(R.id.btn_item_action_secondary);
            infoView = (TextView) itemView.findViewById(R.id.text_item_info);
            priceView = (TextView) itemView.findViewById(R.id.text_item_amount);
            areaView = (TextView) itemView.findViewById(R.id.text_item_area);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder != null && holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            if (items.size() > position) {
                ListingItem item = items.get(position);
                // The holder's fields are filled from item fields that differ from their view
                // names: statusView shows the title, priceView the price and areaView the area.
                listHolder.titleView.setText(item.getName());
                listHolder.dateView.setText(item.getDate());
                listHolder.statusView.setText(item.getTitle());
                listHolder.infoView.setText(item.getInfo());
                listHolder.priceView.setText(item.getPrice());
                listHolder.areaView.setText(item.getArea());
                listHolder.primaryAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read at tap time; pos >= 0 rejects NO_POSITION
                        // (-1), and pos < items.size() rejects rows beyond the current list.
                        int pos = listHolder.getAdapterPosition();
                        if (primaryListener != null && pos >= 0 && pos < items.size()) {
                            primaryListener.onSelect(v, items.get(pos), pos);
                        }
                    }
                });
                listHolder.secondaryAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = listHolder.getAdapterPosition();
                        if (secondaryListener != null && pos >= 0 && pos < items.size()) {
                            secondaryListener.onSelect(v, items.get(pos), pos);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only types 1 and 99 are created; any other type returns null.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_user_partaker, viewGroup, false);
            return new ListHolder(view);
        } else if (viewType == 99) {
            View view = inflater.inflate(R.layout.refresh_footer, viewGroup, false);
            return new FooterHolder(view);
        }
        return null;
    }
}
