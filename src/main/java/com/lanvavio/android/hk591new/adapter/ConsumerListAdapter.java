/*
 * Shows consumer record rows in a RecyclerView, with a trailing footer row while more records can
 * still arrive. Callers append pages with addItems, set limit to the total count, and set mode to
 * choose the fallback label. getItemCount, getItemViewType and onCreateViewHolder share two view
 * types: 1 for a record row and 99 for the footer. No method here calls a notify method, so
 * callers must refresh the adapter after changing items.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.RecordItem;

import java.util.ArrayList;
import java.util.List;

public class ConsumerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Total number of records expected; 0 means unknown, which keeps the footer showing.
     */
    private int limit = 0;//取得的數據長度
    /**
     * Chooses the label for type codes other than 0, 1, 2 and 6: mode 1 shows the 租 label, and any
     * other value shows the 競 label.
     */
    private int mode = 0;

    private List<RecordItem> items;

    public ConsumerListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItems(List<RecordItem> addItems) {
        // Does nothing when either list is null. The caller must notify the adapter afterwards.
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

    /**
     * True once the loaded count reaches a positive limit; for example, limit 20 with 20 items is
     * full. With limit 0 it is never full.
     */
    public boolean isFull() {
        return limit > 0 && items.size() >= limit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Adds one footer slot after the records unless the list is full. For example, 8 items
        // with limit 20 give 9 positions, and 20 items with limit 20 give 20. An empty list shows
        // neither rows nor a footer.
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
        // Once full, every position is a row. Otherwise only the slot just past the last item is
        // the footer; for example, position 8 with 8 items returns 99.
        if (limit > 0 && items.size() >= limit) {
            return 1;
        } else if (items.size() > position) {
            return 1;
        }
        return 99;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            // The footer position lies past the end of the list, so nothing is bound for it.
            if (items.size() > position) {
                RecordItem item = items.get(position);
                // Maps the type code to label text, font size and background. Type 0 uses the
                // smaller 18px font for its three-character label.
                if (item.getType().equals("0")) {
                    listHolder.typeLabel.setText("租/售");
                    listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_18px));
                    listHolder.typeLabel.setBackgroundResource(R.drawable.bg_index_shape_type);
                } else if (item.getType().equals("1")) {//租
                    listHolder.typeLabel.setText("租");
                    listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_22px));
                    listHolder.typeLabel.setBackgroundResource(R.drawable.shape_consumer_rent_label);
                } else if (item.getType().equals("2")) {
                    listHolder.typeLabel.setText("售");
                    listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_22px));
                    listHolder.typeLabel.setBackgroundResource(R.drawable.shape_consumer_sell_label);
                } else if (item.getType().equals("6")) {
                    listHolder.typeLabel.setText("競");
                    listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_22px));
                    listHolder.typeLabel.setBackgroundResource(R.drawable.bg_index_shape_label1);
                } else {
                    if (mode == 1) {
                        listHolder.typeLabel.setText("租");
                        listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_22px));
                        listHolder.typeLabel.setBackgroundResource(R.drawable.shape_consumer_rent_label);
                    } else {
                        listHolder.typeLabel.setText("競");
                        listHolder.typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontSize_22px));
                        listHolder.typeLabel.setBackgroundResource(R.drawable.bg_index_shape_label1);
                    }
                }
                listHolder.titleText.setText(item.getTitle());
                listHolder.subtitleText.setText(item.getSubtitle());
                listHolder.priceText.setText(item.getAmount());
                // Hides the divider under the last record only. It is set both ways because
                // holders are recycled and would otherwise keep an earlier state.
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
        // Any other view type returns null; getItemViewType only ever produces 1 and 99.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.recycler_item_consumer_list, parent, false);
            return new ListHolder(view);
        } else if (viewType == 99) {
            View view = inflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
            return new FooterHolder(view);
        }
        return null;
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the view tree again.
     */
    public class ListHolder extends RecyclerView.ViewHolder {
        TextView typeLabel;
        TextView titleText;
        TextView subtitleText;
        TextView priceText;
        TextView dividerView;

        public ListHolder(View itemView) {
            super(itemView);
            typeLabel = (TextView) itemView.findViewById(R.id.tv_type_label);
            titleText = (TextView) itemView.findViewById(R.id.tv_title_text);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_subtitle_text);
            priceText = (TextView) itemView.findViewById(R.id.tv_consumer_price);
            dividerView = (TextView) itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * The footer row has no data to bind.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
