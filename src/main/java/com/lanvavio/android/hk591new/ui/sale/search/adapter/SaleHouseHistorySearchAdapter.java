/*
 * Shows a list of past search keywords, one text row each, and reports taps back to a listener.
 * Each row is a map read by key. setItems copies the maps into the adapter's own list and
 * refreshes everything. onBindViewHolder reads the "keyword" entry and wires the click for that
 * row. The divider under the last row is hidden so the list ends without a separator.
 */
package com.lanvavio.android.hk591new.ui.sale.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaleHouseHistorySearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter. setItems replaces its contents rather than the reference, so it is
     * never null.
     */
    private List<HashMap<String, String>> items;
    private HouseTypeSelectListener<HashMap<String, String>> itemClickListener;

    public SaleHouseHistorySearchAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * A null argument is ignored and the current rows stay. An empty list clears all rows.
     */
    public void setItems(List<HashMap<String, String>> items) {
        if (items != null) {
            this.items.clear();
            if (items.size() > 0) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(HouseTypeSelectListener<HashMap<String, String>> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            // The bounds check skips binding for any position outside the current list.
            if (items != null && items.size() > i && i >= 0) {
                HashMap<String, String> item = items.get(i);
                holder.titleView.setText(JsonUtils.getString(item, "keyword"));
                // The listener receives the tapped view, the row's map and the position captured
                // at bind time. The field is read only when the row is tapped, so a listener set
                // after binding still takes effect.
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener != null){
                            itemClickListener.onSelect(view,item,i);
                        }
                    }
                });
                // Visibility is set in both branches because holders are recycled. A holder reused
                // from the last row would otherwise keep its divider hidden.
                if(i == items.size() - 1){
                    holder.divider.setVisibility(View.GONE);
                }else  {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.item_sale_search_keyword_history, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new HistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than row content.
        return position;
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View divider;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sale_search_keyword_name);
            divider = itemView.findViewById(R.id.sale_search_keyword_line);
        }
    }

}
