/*
 * Shows filter options as checkable rows. Each selected row gets a highlighted name color, a
 * different background and a visible icon, while unselected rows hide the icon. A tap anywhere on
 * a row flips that option's flag, refreshes the whole list and hands the full option list with the
 * tapped position to the HouseTypeSelectListener. The select methods set the flags by matching
 * names, setAllSelected sets them all, and getSelectedOptions collects the current choice.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MoreOptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The options whose selected flags drive the rows; the listener receives this same list after
     * every tap.
     */
    private List<FilterOption> optionItems = new ArrayList<>();
    private HouseTypeSelectListener<List<FilterOption>> listener;

    /**
     * Builds a new list of the selected options in list order, skipping nulls; it is empty when
     * none are selected.
     */
    public List<FilterOption> getSelectedOptions() {
        List<FilterOption> selectedOptions = new ArrayList<>();
        if (optionItems != null && optionItems.size() > 0) {
            for (int i = 0; i < optionItems.size(); i++) {
                FilterOption filterOption = optionItems.get(i);
                if (filterOption != null && filterOption.isSelected()) {
                    selectedOptions.add(filterOption);
                }
            }
        }
        return selectedOptions;
    }

    /**
     * Does nothing when there are no options. Otherwise each option is cleared and then set if its
     * name equals one of the keys, so null or empty keys clear every option. For example, options
     * A, B with the key {"B"} leave only B selected.
     */
    public void selectByNames(String[] keys) {
        if (optionItems != null && optionItems.size() > 0) {
            for (int i = 0; i < optionItems.size(); i++) {
                FilterOption option = optionItems.get(i);
                option.setSelected(false);
                if (keys != null && keys.length > 0) {
                    for (int j = 0; j < keys.length; j++) {
                        String key = keys[j];
                        if (option.getName().equals(key)) {
                            option.setSelected(true);
                            j = keys.length;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Sets every non-null option's flag and refreshes at once.
     */
    public void setAllSelected(boolean selected) {
        if (optionItems != null && optionItems.size() > 0) {
            for (int i = 0; i < optionItems.size(); i++) {
                FilterOption filterOption = optionItems.get(i);
                if (filterOption != null) {
                    filterOption.setSelected(selected);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, because optionItems starts as an empty list and is only cleared
        // and refilled.
        return optionItems.size();
    }

    /**
     * 选中指定选项
     */
    public void selectOptions(List<FilterOption> selectedOptions) {
        // Matching is by name, so equal names from another list select these options. Null input
        // does nothing; an empty list clears all.
        if (selectedOptions != null) {
            for (int i = 0; i < optionItems.size(); i++) {
                FilterOption option = optionItems.get(i);
                option.setSelected(false);
                for (int j = 0; j < selectedOptions.size(); j++) {
                    FilterOption selectedOption = selectedOptions.get(j);
                    if (option.getName().equals(selectedOption.getName())) {
                        option.setSelected(true);
                        j = selectedOptions.size();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the options, and an empty list leaves the adapter empty; only null is ignored.
     */
    public void setOptions(List<FilterOption> options) {
        if (options != null) {
            optionItems.clear();
            if (options.size() > 0) {
                optionItems.addAll(options);
            }
            notifyDataSetChanged();
        }
    }


    public void setListener(HouseTypeSelectListener<List<FilterOption>> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoreOptionsViewHolder) {
            MoreOptionsViewHolder viewHolder = (MoreOptionsViewHolder) holder;
            if (optionItems != null && optionItems.size() > position && position >= 0) {
                FilterOption option = optionItems.get(position);
                viewHolder.nameView.setText(option.getName());
                // The selected state changes the name color, the background and the icon's
                // visibility together; GONE removes the icon's space when unselected.
                if (option.isSelected()) {
                    viewHolder.nameView.setTextColor(Color.parseColor("#FF8000"));
                    viewHolder.nameView.setBackgroundResource(2131232122);
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.nameView.setTextColor(Color.parseColor("#333333"));
                    viewHolder.nameView.setBackgroundResource(2131232121);
                    viewHolder.checkIcon.setVisibility(View.GONE);
                }
                // The whole row receives the tap. The flag flips before the listener is called, so
                // the list it gets already holds the new state.
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        option.setSelected(!option.isSelected());
                        notifyDataSetChanged();
                        if (listener != null) listener.onSelect(v, optionItems, position);
                    }
                });
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //调用LayoutInflater的inflate()方法来加载布局,传入布局id
        View view = LayoutInflater.from(BaseApplication.getAppContext())
                .inflate(2131493400, parent, false);
        return new MoreOptionsViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the name, icon and row container once, when the holder is created.
     */
    private class MoreOptionsViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private RelativeLayout rootLayout;
        private TextView nameView;

        public MoreOptionsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_title);
            checkIcon = (ImageView) itemView.findViewById(R.id.arrow_icon);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
        }
    }

}
