/*
 * Lists deal records as rows, each showing a combined title, a date-and-time line, content and
 * status. Records are handed in through setItems, which refills the adapter's own list.
 * onCreateViewHolder inflates a single row layout. onBindViewHolder fills that row from the record
 * at its position and wires a click on the row container to the listener, which receives the
 * record itself and its position. The last row hides its divider.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.DealRecord;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class TraceDealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private List<DealRecord> items = null;
    /**
     * Declared without a type argument, so onSelect is handed the whole DealRecord as the selected
     * value.
     */
    private HouseTypeSelectListener listener;

    public TraceDealAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the adapter's own list is
     * cleared and refilled with the given records. No change notification is sent here, so the
     * view shows the new data only after the caller notifies it or the rows are bound again.
     */
    public void setItems(List<DealRecord> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(HouseTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips holders of another type and positions past the end of the list.
        if (holder instanceof ListHolder && items.size() > position) {
            final DealRecord record = items.get(position);
            ListHolder listHolder = (ListHolder) holder;
            // Title parts are joined with " | " only when something already precedes them, so
            // missing parts leave no stray separator. For example, area "A", an empty info and
            // extra info "C" give "A(實) | C", while only extra info "C" gives "C".
            StringBuffer titleBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(record.getArea())) {
                titleBuffer.append(record.getArea()+"(實)");
            }
            if (!TextUtils.isEmpty(record.getInfo())) {
                if (!TextUtils.isEmpty(titleBuffer.toString())) {
                    titleBuffer.append(" | " + record.getInfo());
                } else {
                    titleBuffer.append(record.getInfo());
                }
            }
            if (!TextUtils.isEmpty(record.getExtraInfo())) {
                if (!TextUtils.isEmpty(titleBuffer.toString())) {
                    titleBuffer.append(" | " + record.getExtraInfo());
                } else {
                    titleBuffer.append(record.getExtraInfo());
                }
            }
            listHolder.titleView.setText(titleBuffer.toString());
            // Date and time are always joined by a space, even when one of them is empty.
            listHolder.dateView.setText(record.getDate() + " " + record.getTime());
            listHolder.contentView.setText(record.getContent());
            listHolder.statusView.setText(record.getStatus());
            // Clicks are taken on the whole row container rather than on the individual text
            // views.
            listHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(v, record, position);
                    }
                }
            });

            // The divider is reset on every bind because recycled holders keep the visibility set
            // by their previous position.
            if (items.size() - 1 == position) {
                listHolder.dividerView.setVisibility(View.GONE);
            } else {
                listHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_trace_deal_list, parent, false);
        return new ListHolder(view);
    }


    public class ListHolder extends RecyclerView.ViewHolder {
        LinearLayout containerView;
        TextView titleView;
        TextView dateView;
        TextView contentView;
        TextView statusView;
        TextView dividerView;

        public ListHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleView);
            dateView = view.findViewById(R.id.dateView);
            contentView = view.findViewById(R.id.contentView);
            statusView = view.findViewById(R.id.statusView);
            dividerView = view.findViewById(R.id.trace_divider);
            containerView = view.findViewById(R.id.containerView);
        }
    }
}
