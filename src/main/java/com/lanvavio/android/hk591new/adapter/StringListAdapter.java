/*
 * Displays a flat list of strings as tappable rows with single-choice highlighting. Rows are
 * appended through addItems and emptied through clear, and both refresh the whole list. A tap
 * reports the text and position to the registered listener, records that position as selected and
 * redraws every row, so only the selected row takes the highlight color. The last row hides its
 * divider.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> items = null;
    /**
     * -1 means nothing is selected, because it matches no valid position and every row starts in
     * the normal color. Selection is kept as an index, and neither clear nor addItems resets it,
     * so the same index stays highlighted after the data changes.
     */
    private int selectedPosition = -1;
    private HouseTypeSelectListener<String> listener;
    private int selectedColor;
    private int normalColor;

    public StringListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        selectedColor = Color.parseColor("#FF8000");
        normalColor = Color.parseColor("#333333");
    }

    /**
     * Appends rather than replaces. A null or empty list is ignored and triggers no refresh.
     */
    public void addItems(List<String> items) {
        if (this.items == null || items == null) {
            return;
        }
        if (items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(HouseTypeSelectListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Returns early for any position outside the current list, so a stale bind never reads
        // past the end.
        if (holder == null || items == null || items.size() <= position || position < 0) {
            return;
        }
        if (holder instanceof ItemHolder) {
            final int pos = position;
            final String text = items.get(pos);
            ItemHolder itemHolder = (ItemHolder) holder;
            // Concatenating with "" makes a null entry show as the text "null".
            itemHolder.textView.setText("" + text);
            if (selectedPosition == position) {
                itemHolder.textView.setTextColor(selectedColor);
            } else {
                itemHolder.textView.setTextColor(normalColor);
            }
            // The check runs on every bind because a recycled holder may still carry GONE from an
            // earlier last row.
            if (position == items.size() - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
            itemHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sees the tap before selectedPosition changes. The full refresh
                    // that follows recolors both the previously selected row and the new one.
                    if (listener != null) {
                        listener.onSelect(v, "" + text, pos);
                    }
                    selectedPosition = pos;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
        return new ItemHolder(view);
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View divider;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
