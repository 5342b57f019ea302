/*
 * Lists house search results and forwards taps on a row to a listener. Each row shows a name and,
 * when present, a count in parentheses. setItems copies the given maps into a list owned by the
 * adapter and refreshes all rows. onBindViewHolder reads the "name" and "number" entries from the
 * map at that position. The container layout, not just the text, is the click target.
 */
package com.lanvavio.android.hk591new.ui.sale.search.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class SaleHouseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never reassigned after construction; setItems only changes its contents.
     */
    private List<HashMap<String, String>> items;
    private HouseTypeSelectListener<HashMap<String, String>> onItemClickListener;
    public SaleHouseSearchAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Null leaves the current rows unchanged, and an empty list clears them. The caller's elements
     * are copied into this list, so adding to or removing from the caller's list has no effect
     * until setItems is called again.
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
    public void setOnItemClickListener(HouseTypeSelectListener<HashMap<String, String>> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SaleHouseViewHolder) {
            SaleHouseViewHolder holder = (SaleHouseViewHolder) viewHolder;
            // Positions outside the list are skipped rather than bound.
            if (items != null && items.size() > i && i >= 0) {
                HashMap<String, String> item = items.get(i);
                holder.nameView.setText(JsonUtils.getString(item, "name"));
                String number = JsonUtils.getString(item, "number");
                // A number of "12" is shown as "(12)", and an empty number hides the view. The
                // else branch also resets recycled holders that previously showed a number.
                if (!TextUtils.isEmpty(number)) {
                    holder.numberView.setText("(" + number + ")");
                    holder.numberView.setVisibility(View.VISIBLE);
                } else {
                    holder.numberView.setVisibility(View.GONE);
                }
                // The whole container is clickable, so a tap anywhere on the row reaches the
                // listener.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击事件
                        if (onItemClickListener != null) {
                            // Passes the position captured when the row was bound. The listener
                            // field is read at tap time, so while it is null, taps do nothing.
                            onItemClickListener.onSelect(view, item, i);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.item_sale_search_result_house, viewGroup, false);
        SaleHouseViewHolder viewHolder = new SaleHouseViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows shift.
        return position;
    }

    private class SaleHouseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private LinearLayout container;

        public SaleHouseViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.sale_search_keyword_name);
            numberView = itemView.findViewById(R.id.sale_search_keyword_record);
            container = itemView.findViewById(R.id.sale_search_house_layout);
        }
    }
}
