/*
 * Lists new-house search results, one string map per row, in a RecyclerView and highlights the
 * current keyword in the first field that contains it. The field order is name, then English name,
 * then address. setItems replaces the rows, setKeyword changes the highlight and clear resets
 * both, and each of them redraws every row. A tap on a row passes the listener that row's map and
 * position.
 */
package com.lanvavio.android.hk591new.ui.newhouse.search.view.adapter;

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
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewHouseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An empty or null keyword turns highlighting off, because TextUtils.isEmpty treats null as
     * empty.
     */
    private String keyword = "";

    /**
     * setItems copies the caller's entries into this list, so later changes to the caller's list
     * do not add or remove rows here.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();

    /**
     * May be null, and then taps on a row do nothing.
     */
    private HouseTypeSelectListener<HashMap<String, String>> onItemClickListener;

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        private TextView engNameView;
        private TextView saleStatusView;
        private TextView addressView;
        private TextView priceView;
        private View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_view);
            engNameView = itemView.findViewById(R.id.eng_name_view);
            saleStatusView = itemView.findViewById(R.id.sale_status_view);
            addressView = itemView.findViewById(R.id.address_view);
            priceView = itemView.findViewById(R.id.price_view);
            container = itemView.findViewById(R.id.container);
            divider = itemView.findViewById(R.id.divider_view);
        }
    }

    /**
     * A null view is ignored. A hidden view is set to GONE, so it also gives up its layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void clear() {
        this.keyword = "";
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument leaves the current rows as they are, while an empty list removes them all.
     */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(HouseTypeSelectListener<HashMap<String, String>> listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Every row is rebound, because the highlight of each bound row depends on this value.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The size check guards against a position that is stale after the list shrank.
        if (holder != null && holder instanceof ItemViewHolder && this.items != null && this.items.size() > position) {
            final HashMap<String, String> item = this.items.get(position);
            if (item != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                String name = JsonUtils.getString(item, "name");
                String engName = JsonUtils.getString(item, "eng_name");
                String saleStatus = JsonUtils.getString(item, "sale_status");
                String address = JsonUtils.getString(item, "address");
                // Commas are removed before the unit is appended, so price "12,000" with unit "X"
                // shows as "12000X".
                String price = JsonUtils.getString(item, "price").replace(",", "");
                String priceUnit = JsonUtils.getString(item, "price_unit");
                itemViewHolder.nameView.setText(name);
                // Only the name view is hidden when its text is empty. The other views keep their
                // visibility and just show empty text.
                setViewVisible(itemViewHolder.nameView, !TextUtils.isEmpty(name));
                itemViewHolder.engNameView.setText(engName);
                itemViewHolder.saleStatusView.setText(saleStatus);
                itemViewHolder.addressView.setText(address);
                itemViewHolder.priceView.setText(price + priceUnit);
                // 回显关键词高亮显示
                if (!TextUtils.isEmpty(this.keyword)) {
                    // Matching uses case-sensitive contains, and only the first matching field is
                    // highlighted. If the keyword is in both the name and the address, only the
                    // name is coloured.
                    if (!TextUtils.isEmpty(name) && name.contains(this.keyword)) {
                        itemViewHolder.nameView.setText(TextHighlighter.highlight(name, this.keyword, "#0C5FFE"));
                    } else if (!TextUtils.isEmpty(engName) && engName.contains(this.keyword)) {
                        itemViewHolder.engNameView.setText(TextHighlighter.highlight(engName, this.keyword, "#0C5FFE"));
                    } else if (!TextUtils.isEmpty(address) && address.contains(this.keyword)) {
                        itemViewHolder.addressView.setText(TextHighlighter.highlight(address, this.keyword, "#0C5FFE"));
                    }
                }
                // The listener is replaced on each bind, so it always holds the item and position
                // from this row's latest bind.
                itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NewHouseSearchAdapter.this.onItemClickListener != null) {
                            NewHouseSearchAdapter.this.onItemClickListener.onSelect(v, item, position);
                        }
                    }
                });
                // The divider is hidden only under the last row. With 5 items, position 4 hides it
                // and positions 0 to 3 show it.
                if (position == this.items.size() - 1) {
                    itemViewHolder.divider.setVisibility(View.GONE);
                } else {
                    itemViewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.home_newhouse_search_item, parent, false);
        return new ItemViewHolder(view);
    }
}
