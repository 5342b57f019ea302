/*
 * Adapter for a list of selectable filter labels whose selected state is stored on each FilterTag
 * object. A tap flips that tag's flag, refreshes the list, gathers every selected tag in list
 * order into a list the adapter owns, and sends it to the selection listener. Callers can also
 * change selection from outside with deselectLabel and clearSelection, which do not notify the
 * listener.
 */
package com.lanvavio.android.hk591new.ui.sale.list.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.common.model.FilterTag;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SaleLabelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FilterTag> labels = new ArrayList<>();
    /**
     * Reused on every tap: cleared and refilled, then passed to the listener, so a reference the
     * listener keeps changes on the next tap.
     */
    private List<FilterTag> selectedLabels = new ArrayList<>();
    private HouseTypeSelectListener<List<FilterTag>> selectionListener;

    /**
     * Returns null instead of throwing for an out-of-range position.
     */
    public FilterTag getLabel(int position) {
        if (labels == null || labels.size() <= position || position < 0) {
            return null;
        }

        return labels.get(position);
    }

    /**
     * Matches by tag id and stops after the first match by moving the loop index to the end. It
     * refreshes even when no tag matches, and does not notify the selection listener.
     */
    public void deselectLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            for (int i = 0; i < labels.size(); i++) {
                FilterTag tag = labels.get(i);
                if (tag.getId().equals(label)) {
                    tag.setSelected(false);
                    i = labels.size();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Unselects every label and refreshes; the selection listener is not called.
     */
    public void clearSelection() {
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                labels.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored; an empty one clears the labels. Selected state comes in with the
     * FilterTag objects themselves.
     */
    public void setLabels(List<FilterTag> labels) {
        if (labels != null) {
            this.labels.clear();
            if (labels.size() > 0) this.labels.addAll(labels);
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(HouseTypeSelectListener<List<FilterTag>> selectionListener) {
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493397, viewGroup, false);
        return new SaleLabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SaleLabelViewHolder) {
            final SaleLabelViewHolder saleLabelViewHolder = (SaleLabelViewHolder) holder;
            if (labels == null || labels.size() <= position || position < 0) {
                return;
            }

            final FilterTag label = labels.get(position);
            saleLabelViewHolder.labelText.setText(label.getName());

            // Selected and unselected labels differ in text colour and background resource.
            if (label.isSelected()) {
                saleLabelViewHolder.labelText.setTextColor(Color.parseColor("#FFFFFF"));
                saleLabelViewHolder.labelText.setBackgroundResource(2131232120);
            } else {
                saleLabelViewHolder.labelText.setTextColor(Color.parseColor("#333333"));
                saleLabelViewHolder.labelText.setBackgroundResource(2131232119);
            }

            saleLabelViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag on the shared FilterTag object changes the state that
                    // setLabels received from the caller.
                    label.setSelected(!label.isSelected());
                    notifyDataSetChanged();
                    // Rebuilds the selection from all labels, not just the tapped one, so the list
                    // always matches current flags in list order.
                    synchronized (selectedLabels) {
                        selectedLabels.clear();
                        for (int i = 0; i < labels.size(); i++) {
                            FilterTag tag = labels.get(i);
                            if (tag.isSelected()) {
                                selectedLabels.add(tag);
                            }
                        }

                        if (selectionListener != null) {
                            // The position passed is the one captured at bind time for the tapped
                            // label.
                            selectionListener.onSelect(v, selectedLabels, position);
                        }
                    }
                }
            });
        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot and not the label.
        return position;
    }

    private class SaleLabelViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;

        public SaleLabelViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.txt_label);
        }
    }
}
