/*
 * Backs a RecyclerView with a list of maps. Each row is inflated from one layout into a
 * HouseDetailViewHolder and bound from the map's "result" string. Items change only through
 * clearItems and addItem. Neither of these notifies the RecyclerView, so the caller must signal
 * changes itself before new rows appear. The first row is bound with false and every later row
 * with true.
 */
package com.lanvavio.android.hk591new.ui.detailsList.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.detailsList.holder.HouseDetailViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;

    public DetailListAdapter(AppCompatActivity activity) {
        super();

        this.activity = activity;
        items = new ArrayList<Map<String, Object>>();
        inflater = LayoutInflater.from(this.activity);
    }


    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

    }

    /**
     * Null items are dropped, so positions count only the non-null maps that were added.
     */
    public void addItem(Map<String, Object> item) {
        if (item == null) {
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(item);
    }

    /**
     * Out-of-range positions return null instead of throwing: with three items, both getItem(3)
     * and getItem(-1) return null.
     */
    public Map<String, Object> getItem(int position) {
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = inflater.inflate(R.layout.item_house_detail, parent, false);
        return new HouseDetailViewHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > position &&
                holder instanceof HouseDetailViewHolder) {
            HouseDetailViewHolder dvh = (HouseDetailViewHolder) holder;
            Map<String, Object> item = items.get(position);
            String result = "";
            // A missing key or a non-String value leaves result empty, and the holder is still
            // bound with that empty string.
            if (item != null && item.containsKey("result") && item.get("result") instanceof String) {
                result = (String) item.get("result");
            }

            if (position == 0) {
                dvh.bindHouseData(result, false);
            } else {
                dvh.bindHouseData(result, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
