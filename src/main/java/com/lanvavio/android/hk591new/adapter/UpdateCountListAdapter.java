/*
 * Shows update-count entries as rows, followed by one footer row while the list is non-empty and
 * below an optional cap. getItemCount, getItemViewType and onCreateViewHolder work with two view
 * types, 1 for an entry and 99 for the footer, and onBindViewHolder fills only entry rows. The cap
 * is set through setMaxCount, and reaching it, as isFull reports, removes the footer. addItems and
 * clear change the data without notifying the RecyclerView, so the display changes only after the
 * caller notifies it.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.UpdateCountItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateCountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater = null;
    private List<UpdateCountItem> items = new ArrayList<>();
    /**
     * A value of 0 or less means there is no cap: isFull stays false, and a non-empty list always
     * gets the footer.
     */
    private int maxCount = 0;

    public UpdateCountListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the given entries. A null list is ignored.
     */
    public void addItems(List<UpdateCountItem> items) {
        if (this.items != null && items != null)
            if (!this.items.contains(items)) {
                this.items.addAll(items);
            }
    }

    public void clear() {
        if (items != null) {
            this.items.clear();
        }
    }

    public int size() {
        return this.items.size();
    }

    public boolean isFull() {
        // For example, a cap of 10 with 10 or more entries is full, while a cap of 0 never is.
        if (maxCount > 0 && items.size() >= maxCount) {
            return true;
        }
        return false;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {
        // For example, a cap of 10 with 4 entries gives 5 rows, the fifth being the footer. A cap
        // of 3 with 3 entries gives 3 rows and no footer. No entries gives 0 rows, so an empty
        // list shows no footer either.
        if (items.size() > 0) {
            if (maxCount > 0 && items.size() >= maxCount) {
                return items.size();
            } else {
                return items.size() + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full, every position is an entry. Otherwise only the single extra slot
        // counted in getItemCount falls past the last entry and becomes the footer.
        if (maxCount > 0 && items.size() >= maxCount) {
            return 1;
        }
        if (items.size() > position) {
            return 1;
        } else {
            return 99;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            // Footer positions get a FooterHolder and never reach this branch. The bounds check
            // still stops any index past the list.
            if (items == null || items.size() <= position) {
                return;
            }
            UpdateCountItem item = items.get(position);
            // The name is shown with its label in parentheses, the amount after a fixed text
            // prefix, and the increase with a leading plus sign.
            listHolder.nameView.setText(item.getName() + "(" + item.getLabel() + ")");
            listHolder.amountView.setText("金額："+item.getAmount());
            listHolder.detailView.setText(item.getDetail());
            listHolder.increaseView.setText("+" + item.getIncrease());
            listHolder.remarkView.setText(item.getRemark());
            // Only the final entry hides its divider, which is reset on each bind because holders
            // are recycled.
            if (items.size() - 1 == position) {
                listHolder.dividerView.setVisibility(View.GONE);
            } else {
                listHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View listView = inflater.inflate(R.layout.item_update_count_list, parent, false);
            return new ListHolder(listView);
        } else if (viewType == 99) {
            View footerView = inflater.inflate(R.layout.item_list_footer, parent, false);
            return new FooterHolder(footerView);
        } else {
            return null;
        }
    }

    public class ListHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView amountView;
        private TextView detailView;
        private TextView increaseView;
        private TextView remarkView;
        private TextView dividerView;

        public ListHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.nameView);
            amountView = (TextView) view.findViewById(R.id.amountView);
            detailView = (TextView) view.findViewById(R.id.detailView);
            increaseView = (TextView) view.findViewById(R.id.increaseView);
            remarkView = (TextView) view.findViewById(R.id.remarkView);
            dividerView = (TextView) view.findViewById(R.id.update_count_divider);
        }
    }

    /**
     * The footer binds no data, so everything it shows comes from its layout.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }
}
