/*
 * Shows filter options as toggle labels, choosing a selected or unselected text color and
 * background from each FilterOption's flag. A tap toggles the tapped option, refreshes every row
 * and then passes the whole option list and the tapped position to the HouseTypeSelectListener.
 * Selection can be restored by name through selectByNames or selectOptions, set wholesale with
 * setAllSelected, and read back with getSelectedOptions.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MoreIntervalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The options whose selected flags the labels show and the taps toggle; the listener receives
     * this same list.
     */
    private List<FilterOption> optionItems = new ArrayList<>();
    private HouseTypeSelectListener<List<FilterOption>> listener;


    /**
     * Returns a new list of the selected options in list order; it is empty when none are
     * selected.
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
     * Runs only when options exist; null or empty keys clear every option. Names must match
     * exactly: for example, options A, B, C with the keys {"C", "A"} end with A and C selected.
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
     * Unlike the district list's setAllChecked, this refreshes the rows at once.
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
        return optionItems.size();
    }

    /**
     * 选中指定选项
     */
    public void selectOptions(List<FilterOption> selectedOptions) {
        // Matches by name rather than by object, so options taken from another list with equal
        // names select these. Null input does nothing, and an empty list clears all.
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

    public void setOptions(List<FilterOption> options) {
        // An empty list clears the adapter and refreshes; only null is ignored.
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
        if (holder instanceof MoreIntervalViewHolder) {
            MoreIntervalViewHolder viewHolder = (MoreIntervalViewHolder) holder;
            // Positions outside the list leave the row untouched.
            if (optionItems != null && optionItems.size() > position && position >= 0) {
                FilterOption option = optionItems.get(position);
                viewHolder.labelView.setText(option.getName());
                if (option.isSelected()) {
                    viewHolder.labelView.setTextColor(Color.parseColor("#FF8000"));
                    viewHolder.labelView.setBackgroundResource(2131232118);
                } else {
                    viewHolder.labelView.setTextColor(Color.parseColor("#333333"));
                    viewHolder.labelView.setBackgroundResource(2131232117);
                }
                viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped before the listener runs, so the listener sees the
                        // new state in optionItems; notifyDataSetChanged rebinds every row, not
                        // only the tapped one.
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
                .inflate(2131493399, parent, false);
        return new MoreIntervalViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the single label view, which shows the name and receives the tap.
     */
    private class MoreIntervalViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;

        public MoreIntervalViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.text_title);
        }
    }

}
