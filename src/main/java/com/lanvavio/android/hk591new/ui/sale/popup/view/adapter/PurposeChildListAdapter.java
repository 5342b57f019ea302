/*
 * Backs a RecyclerView list of checkable child options. Each row shows the item's name, an
 * optional count in parentheses, and a check icon and text colours that follow the item's own
 * selected flag. Selection state lives on the PurposeChildItem objects, so setItems must run
 * first; selectItems or selectByValues then restore a choice by matching names or values, and
 * getSelectedItems reads it back. A row tap does not toggle anything here: it passes the item and
 * its position to the PurposeClickListener, which must change flags and refresh the list. A
 * leading '不限' row shows no check icon, and the matching methods clear its flag.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.purpose.listener.PurposeClickListener;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;

import java.util.ArrayList;
import java.util.List;

public class PurposeChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the same PurposeChildItem references the caller passed to setItems rather than copies,
     * so flag changes made here show up in the caller's objects and the reverse.
     */
    private ArrayList<PurposeChildItem> items = new ArrayList<>();
    /**
     * May stay null, in which case row taps do nothing.
     */
    private PurposeClickListener listener;

    //Remove all items from the list.
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    //Return a list of all selected items
    public List<PurposeChildItem> getSelectedItems() {
        List<PurposeChildItem> data = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PurposeChildItem item = items.get(i);
                if (item != null && item.isSelected()) {
                    data.add(item);
                }
            }
        }
        return data;
    }

    //To select items from the passed in list
    public void selectItems(List<PurposeChildItem> list) {
        if (list != null) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    PurposeChildItem item = items.get(i);
                    // Every row is reset before matching, so rows missing from the list end
                    // unselected, and an empty list clears every selection.
                    item.setSelected(false);
                    if (list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            PurposeChildItem childItem = list.get(j);
                            // Matches by name rather than by object identity, so items from
                            // another list can restore a choice; e.g. rows A, B, C and a list
                            // holding one item named B leave only B selected.
                            if (item.getName().equals(childItem.getName())) {
                                item.setSelected(true);
                                // Pushing j to the end stops the inner loop at the first match,
                                // acting as a break.
                                j = list.size();
                            }
                        }
                    }
                }
            }
            //A leading '不限' (any) option is never kept selected.
            if (items != null && items.size() > 0) {
                PurposeChildItem firstItem = items.get(0);
                if (firstItem != null && firstItem.getName().equals("不限")) {
                    firstItem.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    //Selecting items whose value is in the passed-in array
    public void selectByValues(String[] values) {
        if (values != null) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    PurposeChildItem item = items.get(i);
                    // Same reset-then-match pass as selectItems but keyed on getValue; a null
                    // array changes nothing, while an empty array clears every row.
                    item.setSelected(false);
                    if (values.length > 0) {
                        for (int j = 0; j < values.length; j++) {
                            String value = values[j];
                            if (item.getValue().equals(value)) {
                                item.setSelected(true);
                                j = values.length;
                            }
                        }
                    }
                }
            }
            //A leading '不限' (any) option is never kept selected.
            if (items != null && items.size() > 0) {
                PurposeChildItem firstItem = items.get(0);
                if (firstItem != null && firstItem.getName().equals("不限")) {
                    firstItem.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    //Return the number of records
    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    //Set all items to be selected or unselected.
    public void setAllSelected(boolean isAllSelected) {
        // Does not call notifyDataSetChanged, so the caller must refresh the display. Passing true
        // also selects a leading '不限' row; deselectUnlimited can clear it afterwards.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PurposeChildItem item = items.get(i);
                if (item != null) {
                    item.setSelected(isAllSelected);
                }
            }
        }
    }

    //Assigning the relevant data to the adapter's data source.
    public void setItems(List<PurposeChildItem> list) {
        // A null or empty list is ignored and the old rows stay; clearItems is the way to empty
        // the adapter.
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    //The listener for clicking on an item.
    public void setListener(PurposeClickListener listener) {
        this.listener = listener;
    }

    //Deselect the first item if it is the '不限' (any) option.
    public void deselectUnlimited() {
        // Like setAllSelected, this changes only the flag and does not refresh the rows.
        if (items != null && items.size() > 0) {
            PurposeChildItem item = items.get(0);
            if (item != null && !TextUtils.isEmpty(item.getName())) {
                if (item.getName().equals("不限")) {
                    item.setSelected(false);
                }
            }
        }
    }

    //Assign the corresponding data to each item in the adapter.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder != null && viewHolder instanceof PurposeChildViewHolder) {
            PurposeChildViewHolder itemHolder = (PurposeChildViewHolder) viewHolder;
            if (items != null && items.size() > position) {
                final PurposeChildItem item = items.get(position);
                if (item != null) {
                    // Writes the current row index back onto the item on every bind.
                    item.setPosition(position);
                    // The title is made non-clickable and non-focusable so taps reach the
                    // container, whose listener handles them.
                    itemHolder.titleView.setClickable(false);
                    itemHolder.titleView.setFocusable(false);
                    itemHolder.titleView.setText(item.getName());
                    // The count is shown only when it is non-empty and not the literal text "null"
                    // or "-1"; e.g. "12" renders as "(12)", while "-1" hides the count view.
                    if (!TextUtils.isEmpty(item.getCount()) && !item.getCount().equals("null") && !item.getCount().equals("-1")) {
                        itemHolder.countView.setText("(" + item.getCount() + ")");
                        itemHolder.countView.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.countView.setVisibility(View.GONE);
                    }
                    // Only a '不限' row at index 0 hides its check icon; a row with that name at any
                    // other position still shows one.
                    if (item.getName().equals("不限") && position == 0) {
                        itemHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        itemHolder.checkIcon.setVisibility(View.VISIBLE);
                    }
                    // Both branches set the icon and the colours because holders are recycled, so
                    // a row would otherwise keep the look of the row it last displayed.
                    if (item.isSelected()) {
                        itemHolder.checkIcon.setImageResource(R.drawable.icon_selected);
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_mandarin));
                        itemHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_mandarin));
                    } else {
                        itemHolder.checkIcon.setImageResource(R.drawable.icon_unselected);
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_dark_slate_grey));
                        itemHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_dusty_grey));
                    }
                    // The click handler captures this bind's item and position, and each rebind
                    // replaces the previous handler.
                    itemHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onChildClick(item, position);
                            }
                        }
                    });
                }
            }
        }
    }

    //Set the desired layout for each item.
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while the RecyclerView does the attaching.
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.sale_rent_popup_group_select_w, viewGroup, false);
        return new PurposeChildViewHolder(view);
    }


    //Holds the views of one row.
    private class PurposeChildViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RelativeLayout container;
        private ImageView checkIcon;
        private TextView countView;

        /**
         * Looks up the row's four views once, so each bind only updates them.
         */
        public PurposeChildViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sale_rent_group_title_w);
            countView = itemView.findViewById(R.id.sale_rent_group_count_w);
            container = itemView.findViewById(R.id.sale_rent_group_container_w);
            checkIcon = itemView.findViewById(R.id.sale_rent_group_check_w);
        }

    }

    /**
     * Ids follow row order, not item identity, so the same item gets a new id if it moves.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
