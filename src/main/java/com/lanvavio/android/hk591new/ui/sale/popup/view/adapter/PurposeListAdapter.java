/*
 * Backs the group column of a list whose PurposeGroupItem rows own child items. Each row shows the
 * group name, an optional count, and a background and text colour taken from the group's selected
 * flag. Selection is tracked in two places: the flag on each group, set by selectGroup or
 * selectByName and read by getSelectedGroup, and selectedPosition, set by selectByName or a row
 * tap, which alone decides where the check icon appears. A tap only records its position and
 * forwards the group to the PurposeClickListener; changing flags and refreshing are left to the
 * caller.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.graphics.Color;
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
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;

import java.util.ArrayList;
import java.util.List;

public class PurposeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's PurposeGroupItem references, not copies, so flag changes are shared with
     * the caller's objects.
     */
    private ArrayList<PurposeGroupItem> items = new ArrayList<>();
    private PurposeClickListener listener;
    /**
     * Row index that shows the check icon; -1 matches no row, so no icon is drawn.
     */
    private int selectedPosition = -1;
    /**
     * When true, both the count text and the check icon are hidden on every row.
     */
    private boolean hideCount = false;

    public PurposeGroupItem getSelectedGroup() {
        PurposeGroupItem selectedGroup = null;

        // Returns the first group whose flag is set, or null when none is.
        for (int i = 0; i < items.size(); i++) {
            PurposeGroupItem group = items.get(i);
            if (group.isSelected()) {
                selectedGroup = group;
                break;
            }
        }

        return selectedGroup;
    }

    public void clearSelectedPosition() {
        // Changes only the field; the check icon stays where it is until the rows are rebound.
        selectedPosition = -1;
    }

    public void selectGroup(PurposeGroupItem selectedGroup) {
        if (selectedGroup != null) {
            for (PurposeGroupItem group : items) {
                // Groups are compared by key. selectedPosition is not touched, so the check icon
                // stays on whichever row last set it.
                if (group.getKey().equals(selectedGroup.getKey())) {
                    group.setSelected(true);
                } else {
                    group.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }


    public void setHideCount(boolean hideCount) {
        this.hideCount = hideCount;
        notifyDataSetChanged();
    }


    //Select based on key
    public void selectByName(String name) {
        if (name != null) {
            for (int i = 0; i < items.size(); i++) {
                PurposeGroupItem group = items.get(i);
                // The argument is compared with getKey. When no key matches, every group ends
                // unselected but selectedPosition keeps its old value; when several keys match, it
                // ends at the last one.
                if (group.getKey().equals(name)) {
                    group.setSelected(true);
                    selectedPosition = i;
                } else {
                    group.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(List<PurposeGroupItem> list) {
        // A null or empty list is ignored, so the previous groups remain.
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setListener(PurposeClickListener listener) {
        this.listener = listener;
    }

    //Unselect all groups and their children
    public void clearAllSelections() {
        // Clears group and child flags without refreshing and without resetting selectedPosition,
        // so the caller must notify and, if needed, call clearSelectedPosition.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PurposeGroupItem groupItem = items.get(i);
                if (groupItem != null) {
                    groupItem.setSelected(false);
                    List<PurposeChildItem> children = groupItem.getChildren();
                    if (children != null && children.size() > 0) {
                        for (int j = 0; j < children.size(); j++) {
                            PurposeChildItem child = children.get(j);
                            if (child != null) {
                                child.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder != null && viewHolder instanceof PurposeViewHolder) {
            PurposeViewHolder itemHolder = (PurposeViewHolder) viewHolder;
            if (items != null && items.size() > position) {
                final PurposeGroupItem group = items.get(position);
                if (group != null) {
                    group.setPosition(position);
                    itemHolder.titleView.setClickable(false);
                    itemHolder.titleView.setFocusable(false);
                    // The count is shown only when it is non-empty, is not "null" or "-1", and
                    // hideCount is off; e.g. "5" renders as "(5)".
                    if (!TextUtils.isEmpty(group.getCount()) && !group.getCount().equals("null") && !group.getCount().equals("-1") && !hideCount) {
                        itemHolder.countView.setText("(" + group.getCount() + ")");
                        itemHolder.countView.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.countView.setVisibility(View.GONE);
                    }
                    itemHolder.titleView.setText(group.getName());
                    // Both branches set the background and colours because recycled holders would
                    // otherwise keep the previous row's look.
                    if (group.isSelected()) {
                        itemHolder.container.setBackgroundColor(Color.parseColor("#FBFBFB"));
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_mandarin));
                        itemHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_mandarin));

                    } else {
                        itemHolder.container.setBackgroundColor(Color.parseColor("#F5F5F5"));
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_dark_slate_grey));
                        itemHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_dusty_grey));
                    }
                    itemHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped row without notifying; the check icon moves only
                            // when the rows are next rebound, for example after the listener calls
                            // selectGroup.
                            selectedPosition = position;
                            if (listener != null) {
                                listener.onGroupClick(group, position);
                            }
                        }
                    });
                    // The icon follows selectedPosition, not the group's selected flag, so the two
                    // can point to different rows.
                    if (selectedPosition == position && !hideCount) {
                        itemHolder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.checkIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.sale_rent_popup_group_w, viewGroup, false);
        return new PurposeViewHolder(view);
    }

    private class PurposeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RelativeLayout container;
        private ImageView checkIcon;
        private TextView countView;

        public PurposeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sale_rent_group_title_w);
            countView = itemView.findViewById(R.id.sale_rent_group_count_w);
            checkIcon = itemView.findViewById(R.id.sale_rent_group_check_w);
            container = itemView.findViewById(R.id.sale_rent_group_container_w);
        }
    }

    /**
     * Ids equal row positions, so they change when a group moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
